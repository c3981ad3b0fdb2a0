/*
 * Gson model of one page element; every value, flips and sizes included, is kept as the raw string
 * from the JSON, and keys absent from an element leave their fields null.
 */
package us.renbenix.resource.poster.model;

/**
 * One element of a poster page; frame is "x,y,w,h" in page fractions.
 */
public class PGPosterItem {
    public String itemType;
    public String dataType;
    public String frame;
    public String shape;
    public String filter;
    public String horFlip;
    public String verFlip;
    public String font;
    public String fontSize;
    public String text;
    public String textOri;
    public String textColor;
    public String charSpacing;
    public String lineSpacing;
    public String horAlign;
    public String verAlign;
    public String iconPath;
}
