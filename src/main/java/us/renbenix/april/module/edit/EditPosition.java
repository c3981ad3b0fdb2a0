/*
 * A plain mutable holder for one int page index.
 */
package us.renbenix.april.module.edit;

/**
 * The catalogue page the editor hands to the poster screen.
 */
public class EditPosition {
    public int position;
}
