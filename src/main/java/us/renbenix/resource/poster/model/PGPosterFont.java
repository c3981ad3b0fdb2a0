/*
 * Gson model that names one font a poster uses by guid and key, with its uri.
 */
package us.renbenix.resource.poster.model;

public class PGPosterFont {
    public String guid;
    public String key;
    public String uri;
}
