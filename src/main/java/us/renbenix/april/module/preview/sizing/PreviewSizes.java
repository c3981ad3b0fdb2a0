/*
 * Derives preview and spacing sizes in pixels from the screen width and the dimension resources
 * held by AppEnvironment. The two preview methods turn a frame's width and height in units into an
 * aspect and pick a fraction of the screen width for the preview height. toSizeArray then scales
 * the width from that height.
 */
package us.renbenix.april.module.preview.sizing;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.april.module.layout.data.LayoutDataMaker;

public class PreviewSizes {

    /**
     * Example: a 1080 px wide screen gives 270 here, and 192 from getInsetWidth (192.24
     * truncated).
     */
    public static int getQuarterScreenWidth() {
        return (int) (AppEnvironment.getInstance().getScreenWidth() * 0.25f);
    }

    public static int getInsetWidth() {
        return (int) (AppEnvironment.getInstance().getScreenWidth() * 0.178f);
    }

    public static int[] computePreviewSize(float widthInUnits, float heightInUnits){
        float borderRatio = getBorderRatio(widthInUnits, heightInUnits);
        float aspect = widthInUnits / heightInUnits;
        return toSizeArray(borderRatio, aspect);
    }

    /**
     * The height is 9% of the screen width whatever the format, so a 1080 px screen gives a height
     * of 97.
     */
    public static int[] computeFixedPreviewSize(float widthInUnits, float heightInUnits) {
        float borderRatio = 0.09F;
        float aspect = widthInUnits / heightInUnits;
        return toSizeArray(borderRatio, aspect);
    }

    public static int getSummarySpace() {
        return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_summary);
    }

    /**
     * Any type not listed here, null included, falls back to the 1:1 spacing.
     */
    public static int getTemplateSpace(LayoutDataMaker.LayoutType layoutType) {
        if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_RECOMMENDED) {
            return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_recommended);
        } else if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_1_1) {
            return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_1_1);
        } else if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_4_3) {
            return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_4_3);
        } else if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_3_4) {
            return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_3_4);
        } else if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_16_9) {
            return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_16_9);
        } else if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_9_16){
            return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_9_16);
        }
        return AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_template_space_1_1);
    }

    /**
     * Landscape frames get 0.1875*height/width, so their width, not their height, comes out at
     * 0.1875 screen widths. The 4:3 and 16:9 constants are that same product written out
     * (0.1875*0.75 and 0.1875*0.562).
     */
    public static float getBorderRatio(float widthInUnits, float heightInUnits) {
        // square and portrait formats keep the default ratio
        float ratio = 0.1875F;
        if (widthInUnits == 1.0F && heightInUnits == 1.0F) {
        }
        else if (widthInUnits == 0.75F && heightInUnits == 1.0F) {
            }
        else if (widthInUnits == 1.0F && heightInUnits == 0.75F) {
            ratio = 0.140625F;
            }
        else if (widthInUnits == 0.562F && heightInUnits == 1.0F) {
            }
        else if (widthInUnits == 1.0F && heightInUnits == 0.562F) {
            ratio = 0.105375F;
            }
        else if (widthInUnits < heightInUnits) {
            }
        else {
            ratio = 0.1875F*heightInUnits/widthInUnits;
        }
        return ratio;
    }

    /**
     * The width is scaled from the untruncated height, then both values are truncated. Example:
     * screen width 1080, ratio 0.140625 and aspect 4/3 give a height of 151.875, hence 202 wide
     * and 151 high.
     */
    private static int[] toSizeArray(float borderRatio, float aspect) {
        float heightInPx = AppEnvironment.getInstance().getScreenWidth() * borderRatio;
        int width = (int) (heightInPx * aspect);
        int height = (int) heightInPx;
        return new int[]{width, height};
    }

}
