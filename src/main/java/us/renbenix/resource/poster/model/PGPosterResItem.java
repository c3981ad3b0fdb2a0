/*
 * Gson model of a parsed poster package, filled by PGPosterResItemJsonParser; keys missing from
 * the JSON leave the matching lists null.
 */
package us.renbenix.resource.poster.model;

import java.util.List;

import us.renbenix.resource.lib.model.AbsProduct;

/**
 * A downloaded poster: its pages and the fonts and filters they use. guid is the product item's
 * itemGuid.
 */
public class PGPosterResItem extends AbsProduct {
    public String guid;
    public List<PGPosterData> datas;
    public List<PGPosterFont> fonts;
    public List<PGPosterEffect> effects;
}
