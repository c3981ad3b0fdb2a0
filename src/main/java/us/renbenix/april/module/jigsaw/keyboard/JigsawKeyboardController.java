/*
 * Shows one keyboard at a time for a text edit and hands its edits to the caller's callback.
 * Opening a keyboard hides the previous one, binds the new one to the params and callback, and
 * makes it visible. hideKeyboard and showKeyboard() only change visibility and keep the keyboard
 * open, while dismissKeyboard closes it and tells the callback once.
 */
package us.renbenix.april.module.jigsaw.keyboard;

import android.view.View;

import us.renbenix.april.module.view.keyboard.ColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontAlignColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontKeyboardView;

/**
 * Opens the keyboard that fits a text's params and reports the edits to its callback. An
 * alignment asks for the style keyboard, a colour with a text for the font and colour keyboard, a
 * colour alone for the colour keyboard, and a text alone for the font keyboard.
 */
public class JigsawKeyboardController {

    public interface KeyboardCallback {
        void onDismiss();

        void onTextChanged(String text);

        default void onFontChanged(String fontGuid) {
        }

        default void onColorChanged(int color) {
        }

        default void onAlignChanged(String align) {
        }
    }

    private FontColorKeyboardView fontColorKeyboard;
    private FontKeyboardView fontKeyboard;
    private ColorKeyboardView colorKeyboard;
    private FontAlignColorKeyboardView styleKeyboard;
    /**
     * The last keyboard picked; it stays set after a dismiss, but showKeyboard() then does nothing
     * because showing is false.
     */
    private FontKeyboardView current;
    private KeyboardCallback callback;
    /**
     * Whether a keyboard is open, apart from whether it is visible at the moment.
     */
    private boolean showing;

    public void setKeyboards(FontColorKeyboardView fontColorKeyboard, FontKeyboardView fontKeyboard,
                             ColorKeyboardView colorKeyboard, FontAlignColorKeyboardView styleKeyboard) {
        this.fontColorKeyboard = fontColorKeyboard;
        this.fontKeyboard = fontKeyboard;
        this.colorKeyboard = colorKeyboard;
        this.styleKeyboard = styleKeyboard;
    }

    public void showKeyboard(KeyboardCallback callback, FontKeyboardView.Params params) {
        if (current != null) {
            current.setVisibility(View.GONE);
        }
        this.callback = callback;
        // Tests run in order, so params carrying an alignment, a colour and a text still get the
        // style keyboard.
        if (params.align != null) {
            current = styleKeyboard;
        } else if (params.color != null) {
            current = params.text != null ? fontColorKeyboard : colorKeyboard;
        } else {
            current = fontKeyboard;
        }
        current.bind(params, callback);
        showing = true;
        showKeyboard();
    }

    /**
     * Shows again the keyboard that hideKeyboard put away.
     */
    public void showKeyboard() {
        if (showing && current != null) {
            current.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the keyboard away while the screen is hidden; it stays open.
     */
    public void hideKeyboard() {
        if (current != null) {
            current.setVisibility(View.GONE);
        }
    }

    public boolean isKeyboardShowing() {
        return showing;
    }

    public void dismissKeyboard() {
        hideKeyboard();
        showing = false;
        KeyboardCallback dismissed = callback;
        // The callback is cleared before onDismiss runs, so a second dismiss does not call it
        // again, and a keyboard opened from inside onDismiss keeps its new callback.
        callback = null;
        if (dismissed != null) {
            dismissed.onDismiss();
        }
    }
}
