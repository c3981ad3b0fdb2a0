package us.renbenix.april.module.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The keyboard that edits a text and picks its font.
 */
public class FontKeyboardView extends FrameLayout {

    /**
     * What the keyboard opens with.
     */
    public static class Params {
        public String text;
        public String fontGuid;
    }

    public FontKeyboardView(Context context) {
        super(context);
    }

    public FontKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
