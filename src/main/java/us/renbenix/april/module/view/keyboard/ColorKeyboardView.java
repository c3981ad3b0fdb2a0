/*
 * Builds only the colour row of FontKeyboardView, with no text field, fonts or alignments.
 */
package us.renbenix.april.module.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard that edits the colour of a text.
 */
public class ColorKeyboardView extends FontKeyboardView {

    public ColorKeyboardView(Context context) {
        this(context, null);
    }

    public ColorKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, false, false, false, true);
    }
}
