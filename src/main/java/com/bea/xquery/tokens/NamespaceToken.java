package com.bea.xquery.tokens;

/**
 * A namespace declaration: the name is the prefix ("" for the default namespace), the URI the
 * namespace.
 */
public interface NamespaceToken extends Token
{
  QNameToken getQName();
}
