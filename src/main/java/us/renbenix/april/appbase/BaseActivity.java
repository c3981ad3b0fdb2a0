/*
 * Builds a bare FrameLayout as the whole content, gives it to a new ScreenHost and starts the app
 * install. Back presses and teardown then go to that host.
 */
package us.renbenix.april.appbase;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import us.renbenix.april.appbase.screen.ScreenHost;
import us.renbenix.april.install.AppInstaller;

/**
 * An activity whose content is a stack of screens kept by one ScreenHost.
 */
public class BaseActivity extends FragmentActivity {
    private ScreenHost screenHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        screenHost = new ScreenHost(this, container);
        AppInstaller.getInstance().startInstall(this);
    }

    public ScreenHost getScreenHost() {
        return screenHost;
    }

    @Override
    public void onBackPressed() {
        // The framework's default back handling is not called, so the activity finishes only
        // through the host: when its stack is empty or its last screen finishes.
        screenHost.goBack();
    }

    @Override
    protected void onDestroy() {
        // Screens are cleared while the activity is still alive, so their views are removed and
        // onRelease runs before super tears the activity down.
        screenHost.clearScreens();
        super.onDestroy();
    }
}
