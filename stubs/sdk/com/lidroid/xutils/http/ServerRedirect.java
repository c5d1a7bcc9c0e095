package com.lidroid.xutils.http;

/*
 * Part of the stand-in for the xUtils HTTP library (not in the real library): the project's
 * server setting, shared by the xUtils, Qiniu and chat stand-ins.
 */

/**
 * Applies the Java system property {@code wbl.server} (for example
 * {@code http://127.0.0.1:8765}): when it is set, a URL's scheme, host and port are replaced by
 * it and its path and query are kept; when it is unset or empty, the URL is used as written.
 */
public final class ServerRedirect {

    /** The system property that names the server every request goes to. */
    public static final String PROPERTY = "wbl.server";

    private ServerRedirect() {
    }

    /**
     * Returns {@code url} pointed at the {@code wbl.server} server, e.g.
     * {@code https://api.example/v1/x?a=1} becomes {@code http://127.0.0.1:8765/v1/x?a=1}.
     */
    public static String rewrite(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        // The authority ends at the first '/', '?' or '#' after the scheme.
        int end = url.length();
        for (int i = scheme + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        String rest = url.substring(end);
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }
}
