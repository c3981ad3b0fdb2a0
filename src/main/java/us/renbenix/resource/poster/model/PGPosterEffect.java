/*
 * Gson model that names one filter effect of a poster by guid and key, with its uri.
 */
package us.renbenix.resource.poster.model;

public class PGPosterEffect {
    public String guid;
    public String key;
    public String uri;
}
