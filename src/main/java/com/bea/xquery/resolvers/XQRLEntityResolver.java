package com.bea.xquery.resolvers;

/**
 * A resolver that document() and the resolver registry use for the URIs of one protocol.
 */
public abstract class XQRLEntityResolver extends EntityResolver
{
}
