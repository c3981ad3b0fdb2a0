/*
 * Callbacks at the start and at the end of a swap.
 */
package us.renbenix.april.module.jigsaw.swap;

public interface SwapListener {

    void onSwapStart();

    void onSwapEnd();
}
