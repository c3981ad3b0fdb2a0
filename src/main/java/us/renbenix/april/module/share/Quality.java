/*
 * Defines five share-quality levels, each carrying an int value equal to its declaration order. A
 * level maps to a label string resource and to output sizes scaled from the screen size. get turns
 * a stored int back into a level, so getValue and get round-trip for 0 to 4.
 */
package us.renbenix.april.module.share;

import us.renbenix.april.module.R;

public enum Quality {
    LOW(0), MEDIUM_LOW(1), MEDIUM(2), MEDIUM_HIGH(3), HIGH(4);
    int value;

    Quality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every level has a label; a value outside 0–4 would fall back to the high label.
     */
    public int getDescribe() {
        int res = 0;
        switch (value) {
            case 0:
                res = R.string.share_quality_low;
                break;
            case 1:
                res = R.string.share_quality_medium_low;
                break;
            case 2:
                res = R.string.share_quality_medium;
                break;
            case 3:
                res = R.string.share_quality_medium_high;
                break;
            case 4:
                res = R.string.share_quality_high;
                break;
            default:
                res = R.string.share_quality_high;
                break;
        }
        return res;
    }

    /**
     * Only LOW, MEDIUM and HIGH get a bar label; the other two return -1, which callers must treat
     * as no label.
     */
    public int getBarDescribe() {
        int res = -1;
        switch (value) {
            case 0:
                res = R.string.share_quality_low;
                break;
            case 2:
                res = R.string.share_quality_medium;
                break;
            case 4:
                res = R.string.share_quality_high;
                break;
        }
        return res;
    }

    /**
     * Scales both screen dimensions by a factor that rises 0.05 per level, from 0.7 for LOW to 0.9
     * for HIGH. Example: LOW on a 1080×1920 screen gives {756, 1344}.
     */
    public int[] getQualityRealSize(int screenWidth, int screenHeight) {
        int[] size = null;
        switch (value) {
            case 0:
                size = new int[] {measureSize(screenWidth, 0.7f), measureSize(screenHeight, 0.7f)};
                break;
            case 1:
                size = new int[] {measureSize(screenWidth, 0.75f), measureSize(screenHeight, 0.75f)};
                break;
            case 2:
                size = new int[] {measureSize(screenWidth, 0.8f), measureSize(screenHeight, 0.8f)};
                break;
            case 3:
                size = new int[] {measureSize(screenWidth, 0.85f), measureSize(screenHeight, 0.85f)};
                break;
            case 4:
                size = new int[] {measureSize(screenWidth, 0.9f), measureSize(screenHeight, 0.9f)};
                break;
            default:
                size = new int[] {measureSize(screenWidth, 0.9f), measureSize(screenHeight, 0.9f)};
                break;
        }
        return size;
    }

    /**
     * Uses the same factors as getQualityRealSize, so both return equal arrays for the same input.
     */
    public int[] getQualityPreviewSize(int screenWidth, int screenHeight) {
        int[] size = null;
        switch (value) {
            case 0:
                size = new int[] {measureSize(screenWidth, 0.7f), measureSize(screenHeight, 0.7f)};
                break;
            case 1:
                size = new int[] {measureSize(screenWidth, 0.75f), measureSize(screenHeight, 0.75f)};
                break;
            case 2:
                size = new int[] {measureSize(screenWidth, 0.8f), measureSize(screenHeight, 0.8f)};
                break;
            case 3:
                size = new int[] {measureSize(screenWidth, 0.85f), measureSize(screenHeight, 0.85f)};
                break;
            case 4:
                size = new int[] {measureSize(screenWidth, 0.9f), measureSize(screenHeight, 0.9f)};
                break;
            default:
                size = new int[] {measureSize(screenWidth, 0.9f), measureSize(screenHeight, 0.9f)};
                break;
        }
        return size;
    }

    /**
     * The cast truncates toward zero: 1001 with factor 0.7 gives about 700.7, returned as 700.
     */
    public int measureSize(int screenSize, float maxScale) {
        return (int) (screenSize * maxScale);
    }

    /**
     * Any value outside 0–4, including negatives, maps to HIGH.
     */
    public static Quality get(int value) {
        Quality q = Quality.HIGH;
        switch (value) {
            case 0:
                q = Quality.LOW;
                break;
            case 1:
                q = Quality.MEDIUM_LOW;
                break;
            case 2:
                q = Quality.MEDIUM;
                break;
            case 3:
                q = Quality.MEDIUM_HIGH;
                break;
            case 4:
                q = Quality.HIGH;
                break;
            default:
                q = Quality.HIGH;
                break;
        }
        return q;
    }
}
