/*
 * An immutable width and height in pixels for a load to decode or fit.
 */
package us.renbenix.april.appbase.glide;

public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
