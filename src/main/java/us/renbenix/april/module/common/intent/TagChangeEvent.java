/*
 * Event object carrying one public, mutable tag string.
 */
package us.renbenix.april.module.common.intent;

public class TagChangeEvent {
    public String tag;
}
