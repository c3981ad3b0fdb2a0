/*
 * Carries no data, so receivers tell it apart by its type alone.
 */
package us.renbenix.april.module.common.intent;

public class ImagesLoadedEvent {
}
