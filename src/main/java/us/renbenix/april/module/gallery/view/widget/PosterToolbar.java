/*
 * Adds to the toolbar one call that shows or hides every menu item at once.
 */
package us.renbenix.april.module.gallery.view.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;

/**
 * The photo picker's toolbar. Its menu items are shown or hidden together.
 */
public class PosterToolbar extends Toolbar {

    public PosterToolbar(Context context) {
        super(context);
    }

    public PosterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuVisibility(int visibility) {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Any value other than VISIBLE hides the items, so INVISIBLE and GONE act the same.
            menu.getItem(i).setVisible(visibility == View.VISIBLE);
        }
    }
}
