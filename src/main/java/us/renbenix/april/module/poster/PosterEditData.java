/*
 * Carries the chosen product item in a public field, set and read directly.
 */
package us.renbenix.april.module.poster;

import us.renbenix.resource.lib.model.PGProductItem;

/**
 * The poster picked in the catalogue or the preview, handed to the editor.
 */
public class PosterEditData {
    public PGProductItem productItem;
}
