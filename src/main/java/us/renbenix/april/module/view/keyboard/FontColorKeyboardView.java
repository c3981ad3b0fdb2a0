/*
 * Builds the text field, font and colour rows of FontKeyboardView, leaving out the alignments.
 */
package us.renbenix.april.module.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard that edits a text and picks its font and colour.
 */
public class FontColorKeyboardView extends FontKeyboardView {

    public FontColorKeyboardView(Context context) {
        this(context, null);
    }

    public FontColorKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, true, true, false, true);
    }
}
