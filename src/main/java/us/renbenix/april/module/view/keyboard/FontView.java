package us.renbenix.april.module.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The font list of the keyboard.
 */
public class FontView extends FrameLayout {

    public static class Fonts {
        /**
         * The system font: no installed font has this guid.
         */
        public static final String DEFAULT = "default";
    }

    public FontView(Context context) {
        super(context);
    }

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
