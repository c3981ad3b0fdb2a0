/*
 * Stand-in for the Altamob ad module's loader type, an ad service.
 */
package us.renbenix.altamob;

public interface AltamobLoader {
    void prepare();

    void load(int index, AltamobView2 view);
}
