/*
 * Wraps a SpliceTextMenuLayout that reports ratio changes straight to the given listener. The menu
 * holds no state beyond the layout and its container, and isHidden follows the layout's showing
 * state.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.view.ViewGroup;

import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.view.SpliceTextMenuLayout;

/**
 * The splice's row shapes (Orig, 16:9, 4:3, 1:1); a tapped one goes to the listener.
 */
public class SpliceRatioMenu implements JigsawMenu {
    private final ViewGroup container;
    private final SpliceTextMenuLayout layout;

    public SpliceRatioMenu(Context context, ViewGroup container, SpliceTextMenuLayout.RatioChangeListener listener) {
        this.container = container;
        layout = new SpliceTextMenuLayout(context);
        // The listener is set once at build time and is never replaced here.
        layout.setOnRatioChangeListener(listener);
    }

    @Override
    public void show() {
        layout.show(container);
    }

    @Override
    public void hide() {
        layout.hide();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_layout;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return !layout.isShowing();
    }
}
