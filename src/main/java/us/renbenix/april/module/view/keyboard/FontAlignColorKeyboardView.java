/*
 * Builds the font, alignment and colour rows of FontKeyboardView, without a text field.
 */
package us.renbenix.april.module.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard that edits the font, alignment and colour of a text.
 */
public class FontAlignColorKeyboardView extends FontKeyboardView {

    public FontAlignColorKeyboardView(Context context) {
        this(context, null);
    }

    public FontAlignColorKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, false, true, true, true);
    }
}
