package us.renbenix.edit.sdk.core.model.watermark;

/**
 * Plane geometry for the touch handlers of marks and zoomable texts.
 */
public class MathExt {

    public static float calculate_distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The direction from (x1, y1) to (x2, y2) in degrees, in [0, 360).
     */
    public static float calculate_degree(float x1, float y1, float x2, float y2) {
        float degree = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        return degree < 0 ? degree + 360f : degree;
    }
}
