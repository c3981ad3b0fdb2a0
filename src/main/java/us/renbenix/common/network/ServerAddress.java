package us.renbenix.common.network;

import java.net.URI;

/**
 * The one setting that points the servers the code calls (poster store, weather, geocoder) at
 * another machine: the system property {@value #PROPERTY}, e.g. "http://127.0.0.1:8080". When it
 * is set, a request goes to that base with the original host as the first path segment
 * ("http://127.0.0.1:8080/api.example.com/v1/x?q=1"); unset, the code's own addresses stand.
 */
public final class ServerAddress {
    public static final String PROPERTY = "april.server";

    private ServerAddress() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return base + "/" + uri.getHost() + uri.getRawPath() + query;
    }
}
