/*
 * Plain holder for a font resource: its guid, key and file path.
 */
package us.renbenix.resource.font.model;

public class PGFontResItem {
    public String guid;
    public String key;
    public String path;
}
