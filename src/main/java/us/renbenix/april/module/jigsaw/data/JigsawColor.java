/*
 * Supplies the background palettes. Each bgList holds a fixed set of ARGB ints, and each bgTexture
 * pairs a drawable with one of those lists and an index into it. getColorArray resolves an icon
 * tag to the palette shown with it, and every lookup wraps the ints in new BackgroundColor
 * objects.
 */
package us.renbenix.april.module.jigsaw.data;

import us.renbenix.april.module.R;

/**
 * The background choices: colour lists and textures. Each constant is also the tag of its icon.
 */
public class JigsawColor {

    /**
     * The colours offered with a list or texture icon.
     */
    public static JigsawData.BackgroundColor[] getColorArray(Enum tag) {
        // Any tag that is not a bgTexture must be a bgList; any other enum makes the cast below
        // throw ClassCastException.
        if (tag instanceof bgTexture) {
            return ((bgTexture) tag).colors.getBgColorArray();
        }
        return ((bgList) tag).getBgColorArray();
    }

    /**
     * Builds new objects on every call, so a caller may keep or change the returned array without
     * touching the enum's ints.
     */
    private static JigsawData.BackgroundColor[] toColors(int... colors) {
        JigsawData.BackgroundColor[] result = new JigsawData.BackgroundColor[colors.length];
        for (int i = 0; i < colors.length; i++) {
            result[i] = new JigsawData.BackgroundColor(colors[i]);
        }
        return result;
    }

    public enum bgList {
        plain(0xFFFFFFFF, 0xFFF2F2F2, 0xFFBDBDBD, 0xFF757575, 0xFF333333, 0xFF000000),
        colorful(0xFFF8BBD0, 0xFFFFCC80, 0xFFFFF59D, 0xFFC5E1A5, 0xFF81D4FA, 0xFFB39DDB);

        private final int[] colors;

        bgList(int... colors) {
            this.colors = colors;
        }

        public JigsawData.BackgroundColor[] getBgColorArray() {
            return toColors(colors);
        }
    }

    public enum bgTexture {
        texture1(R.drawable.bg_texture_1, bgList.plain, 0),
        texture2(R.drawable.bg_texture_2, bgList.colorful, 4),
        texture3(R.drawable.bg_texture_3, bgList.colorful, 3);

        private final int drawable;
        private final bgList colors;
        private final int colorIndex;

        bgTexture(int drawable, bgList colors, int colorIndex) {
            this.drawable = drawable;
            this.colors = colors;
            this.colorIndex = colorIndex;
        }

        public int getDrawable() {
            return drawable;
        }

        /**
         * The colour shown under the texture.
         */
        public JigsawData.BackgroundColor getBgColor() {
            // colorIndex must lie inside the list's six entries; texture2 takes index 4, the fifth
            // colour of colorful.
            return colors.getBgColorArray()[colorIndex];
        }
    }
}
