package us.renbenix.april.module.view.keyboard;

public class KeyboardFactory {

    public static FontKeyboardView.Params create(String text) {
        FontKeyboardView.Params params = new FontKeyboardView.Params();
        params.text = text;
        params.fontGuid = FontView.Fonts.DEFAULT;
        return params;
    }
}
