/*
 * PreviewAdapter reads this to pick the row marks and what a tap does.
 */
package us.renbenix.april.module.preview.model;

/**
 * SELECT shows the photo picker, PREVIEW the picked photos one per page.
 */
public enum PreviewMode {
    SELECT,
    PREVIEW
}
