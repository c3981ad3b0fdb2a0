/*
 * Metro item filled from metro_item_table by column name; every field is text, so no conversion is
 * needed.
 */
package us.renbenix.resource.metro.model;

/**
 * One element of a metro (text style) template; parent is its template's guid.
 */
public class PGMetroItem {
    public String guid;
    public String parent;
    /**
     * No column has this name; PGMetroAPI.getItems copies it from resType.
     */
    public String itemType;
    public String dataType;
    public String frame;
    public String shape;
    public String filter;
    public String font;
    public String fontSize;
    public String rowCount;
    public String text;
    public String textOri;
    public String textColor;
    public String lineSpacing;
    public String charSpacing;
    public String horAlign;
    public String verAlign;
    public String horFlip;
    public String verFlip;
    public String iconPath;
    public String suspension;
}
