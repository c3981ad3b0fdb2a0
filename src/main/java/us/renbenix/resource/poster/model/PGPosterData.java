/*
 * Gson model of one page; width, height and every other value stay the raw strings from the JSON,
 * for callers to parse.
 */
package us.renbenix.resource.poster.model;

import java.util.List;

/**
 * One poster page: size, background colour (hex without "#"), layout type and its items.
 */
public class PGPosterData {
    public String guid;
    public String group;
    public String width;
    public String height;
    public String bg;
    public String type;
    public List<PGPosterItem> items;
}
