package us.renbenix.april.module.jigsaw.keyboard;

import us.renbenix.april.module.view.keyboard.FontKeyboardView;

/**
 * Opens the text keyboard for one text and reports the edits to its callback.
 */
public class JigsawKeyboardController {

    public interface KeyboardCallback {
        void onDismiss();

        void onTextChanged(String text);
    }

    private KeyboardCallback callback;
    private FontKeyboardView.Params params;

    public void showKeyboard(KeyboardCallback callback, FontKeyboardView.Params params) {
        this.callback = callback;
        this.params = params;
    }
}
