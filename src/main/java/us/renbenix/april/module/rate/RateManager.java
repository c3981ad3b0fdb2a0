/*
 * A process-wide singleton that must get a context through init before remindLater or openStore is
 * called, since both use the stored context. remindLater records the current time under
 * "remind_time" in the "rate" preferences; openStore tries the store app's market uri first and
 * falls back to the web page.
 */
package us.renbenix.april.module.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store pages and the "rate later" reminder time.
 */
public class RateManager {
    private static final RateManager instance = new RateManager();
    private Context context;

    public static RateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void remindLater() {
        context.getSharedPreferences("rate", Context.MODE_PRIVATE).edit()
                .putLong("remind_time", System.currentTimeMillis()).apply();
    }

    /** Opens the package's page in the store app, or on the store's web site without one. */
    public void openStore(String packageName) {
        try {
            startView("market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            startView("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private void startView(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
