/*
 * Stand-in for the app-wall ad module's share-screen wall, an ad service: it loads no ad and keeps
 * the ad button hidden.
 */
package us.renbenix.appwall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class AppWall {
    private final ImageView button;

    public AppWall(ImageView button, Context context) {
        this.button = button;
    }

    public void load() {
        button.setVisibility(View.GONE);
    }

    public void refresh() {
    }
}
