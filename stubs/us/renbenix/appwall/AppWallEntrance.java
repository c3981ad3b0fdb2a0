/*
 * Stand-in for the app-wall ad module's entrance icon, an ad service: it loads no ad and keeps the
 * icon hidden.
 */
package us.renbenix.appwall;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class AppWallEntrance {
    private final ImageView icon;

    public AppWallEntrance(ImageView icon, Activity activity) {
        this.icon = icon;
    }

    public void init() {
        icon.setVisibility(View.GONE);
    }

    public void onShow() {
    }
}
