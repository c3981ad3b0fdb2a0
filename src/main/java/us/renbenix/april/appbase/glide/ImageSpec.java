/*
 * A size that asks Glide for the image at its own dimensions.
 */
package us.renbenix.april.appbase.glide;

import com.bumptech.glide.request.target.Target;

public class ImageSpec {
    public static final ImageSize ORIGINAL = new ImageSize(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
}
