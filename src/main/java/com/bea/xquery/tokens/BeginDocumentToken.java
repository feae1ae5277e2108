/*
 * The token opening a document node; it carries no data.
 */
package com.bea.xquery.tokens;

public interface BeginDocumentToken extends Token
{
}
