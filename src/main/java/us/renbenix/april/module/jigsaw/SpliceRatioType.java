/*
 * Maps each splice row shape to a height-over-width factor.
 */
package us.renbenix.april.module.jigsaw;

/**
 * Row shapes of a splice: each photo's own shape, or a fixed height over width.
 */
public enum SpliceRatioType {
    /**
     * Ratio_16_9 is 9/16 = 0.5625, so a row 1080 wide is 607.5 high; Orig carries 1, a square
     * fallback.
     */
    Orig(1f), Ratio_16_9(9f / 16f), Ratio_4_3(3f / 4f), Ratio_1_1(1f);

    private final float value;

    SpliceRatioType(float value) {
        this.value = value;
    }

    /**
     * Row height over row width; for Orig, the fallback when a photo's size is unknown.
     */
    public float getValue() {
        return value;
    }
}
