/*
 * Mutable holder for a single poster product item reference.
 */
package us.renbenix.april.module.poster;

import us.renbenix.resource.lib.model.PGProductItem;

public class PosterProductHolder {
    public PGProductItem productItem;
}
