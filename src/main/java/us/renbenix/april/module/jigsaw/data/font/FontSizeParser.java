/*
 * Converts a stored size string such as " 40 " to 0.04 by trimming it and dividing by 1000;
 * non-numeric text throws NumberFormatException.
 */
package us.renbenix.april.module.jigsaw.data.font;

/**
 * Template font sizes are per mille of the reference size.
 */
public class FontSizeParser {

    public static float parse(String fontSize) {
        return Float.parseFloat(fontSize.trim()) / 1000f;
    }
}
