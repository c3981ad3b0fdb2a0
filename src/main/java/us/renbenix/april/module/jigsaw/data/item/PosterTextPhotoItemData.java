/*
 * Pairs a photo cell with a font file path and the text whose glyphs show the photo.
 */
package us.renbenix.april.module.jigsaw.data.item;

import java.util.Objects;

/**
 * A poster photo shown inside the glyph of a text, in the given font file.
 */
public class PosterTextPhotoItemData extends PhotoItemData {
    private String font;
    private String text;

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Both added fields are Strings, so the inherited copy of matrix and rect is all that clone
     * needs.
     */
    @Override
    public PosterTextPhotoItemData clone() {
        return (PosterTextPhotoItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        PosterTextPhotoItemData that = (PosterTextPhotoItemData) o;
        // Font and text join the inherited comparison; hashCode leaves them out, which stays
        // consistent with equals.
        return Objects.equals(font, that.font) && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
