/*
 * A plain mutable holder: every field is set and read through its own getter and setter, with
 * nothing checked or derived. The code that fills it is responsible for keeping the sizes
 * consistent with the photo and with each other. The ints default to 0 and uri to null until they
 * are set.
 */
package us.renbenix.april.module.splicing.data;

/**
 * One photo of a splice: its size, and its preview and output sizes when joined vertically
 * (shared width) or horizontally (shared height).
 */
public class SplicingData {
    /**
     * Kept as a String; nothing here parses or checks it.
     */
    private String uri;
    /**
     * The source photo's own pixel size, kept apart from the scaled sizes below.
     */
    private int photoWidth;
    private int photoHeight;
    /**
     * The pairs without the horizontal prefix hold the sizes for the vertical join, where the
     * photos share one width.
     */
    private int preWidth;
    private int preHeight;
    private int splicingWidth;
    private int splicingHeight;
    /**
     * The horizontal-join pairs, for a shared height, are set separately from the vertical ones; a
     * value left unset reads as 0.
     */
    private int horizontalPreWidth;
    private int horizontalPreHeight;
    private int horizontalSplicingWidth;
    private int horizontalSplicingHeight;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    public int getPreWidth() {
        return preWidth;
    }

    public void setPreWidth(int preWidth) {
        this.preWidth = preWidth;
    }

    public int getPreHeight() {
        return preHeight;
    }

    public void setPreHeight(int preHeight) {
        this.preHeight = preHeight;
    }

    public int getSplicingWidth() {
        return splicingWidth;
    }

    public void setSplicingWidth(int splicingWidth) {
        this.splicingWidth = splicingWidth;
    }

    public int getSplicingHeight() {
        return splicingHeight;
    }

    public void setSplicingHeight(int splicingHeight) {
        this.splicingHeight = splicingHeight;
    }

    public int getHorizontalPreWidth() {
        return horizontalPreWidth;
    }

    public void setHorizontalPreWidth(int horizontalPreWidth) {
        this.horizontalPreWidth = horizontalPreWidth;
    }

    public int getHorizontalPreHeight() {
        return horizontalPreHeight;
    }

    public void setHorizontalPreHeight(int horizontalPreHeight) {
        this.horizontalPreHeight = horizontalPreHeight;
    }

    public int getHorizontalSplicingWidth() {
        return horizontalSplicingWidth;
    }

    public void setHorizontalSplicingWidth(int horizontalSplicingWidth) {
        this.horizontalSplicingWidth = horizontalSplicingWidth;
    }

    public int getHorizontalSplicingHeight() {
        return horizontalSplicingHeight;
    }

    public void setHorizontalSplicingHeight(int horizontalSplicingHeight) {
        this.horizontalSplicingHeight = horizontalSplicingHeight;
    }
}
