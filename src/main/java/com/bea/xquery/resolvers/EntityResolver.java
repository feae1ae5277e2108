/*
 * Keeps one shared table that maps a URI scheme to the resolver object serving it, filled with
 * three default resolvers when the class loads. A resolver is looked up by the text before a URI's
 * first colon. Registering under a scheme already present replaces the earlier resolver.
 */
package com.bea.xquery.resolvers;

import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Statement;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class EntityResolver {

    private static Map resolvers = HashFactory.createSafeMap();

    // Register default resolvers;
    static {
        registerResolver(new FileEntityResolver());
        registerResolver(new ResourceFileEntityResolver());
        registerResolver(new SimpleURIEntityResolver("tests"));
    }

    public static synchronized void registerResolver(XQRLEntityResolver resolver) {
        resolvers.put(resolver.getProtocol(), resolver);
    }

    public static synchronized void unregisterResolver(XQRLEntityResolver resolver) {
        resolvers.remove(resolver.getProtocol());
    }

    public static XQRLEntityResolver getResolver(String uri) {
        // For example "file:/a.xml" gives the key "file"; a URI without a colon yields null.
        int idx = uri.indexOf(':');
        if (idx != -1) {
            String protocol = uri.substring(0, idx);
            return (XQRLEntityResolver) resolvers.get(protocol);
        }
        return null;
    }

    public abstract String getProtocol();

    public abstract InputStream getInputStream(Statement stmt, String uri) throws IOException;
    public abstract OutputStream getOutputStream(Statement stmt, String uri) throws IOException;
}
