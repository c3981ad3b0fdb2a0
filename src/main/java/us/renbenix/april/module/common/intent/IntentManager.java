/*
 * Process-wide holder of the edit request parsed from a launching Intent, and an Observable hub
 * that the image tasks notify. parseIntent stores the result of IntentRequest.fromIntent and marks
 * the manager initialized; the is*Request checks compare that request's action, and launch starts
 * the requester's named activity with the extras supplied. The static launchedFromThird and
 * navigationType are plain shared flags, and reset does not touch them. reset drops the singleton,
 * so the next getInstance builds one with no request and no observers.
 */
package us.renbenix.april.module.common.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Observable;

public class IntentManager extends Observable {
    private static IntentManager instance;
    private IntentRequest request;
    private boolean initialized = false;
    public static boolean launchedFromThird = false;
    public static NavigationType navigationType = NavigationType.Normal;

    private IntentManager() {
    }

    public static IntentManager getInstance() {
        // Lazy creation; the second check under the class lock keeps two racing threads from each
        // building an instance.
        if (instance == null) {
            synchronized (IntentManager.class) {
                if (instance == null) instance = new IntentManager();
            }
        }
        return instance;
    }

    public static void reset() {
        // Observers added to the old instance are not carried over to the next one.
        instance = null;
    }

    public void parseIntent(Intent intent) {
        // A null or non-edit intent leaves the request null, yet initialized still becomes true.
        request = IntentRequest.fromIntent(intent);
        initialized = true;
    }

    public boolean hasRequest() {
        return request != null;
    }

    public boolean isLayoutRequest() {
        // The action is never null for a parsed request, because fromIntent sets ACTION_LAYOUT
        // when none is given.
        return request != null && IntentRequest.ACTION_LAYOUT.equals(request.action);
    }

    public boolean isPosterRequest() {
        return request != null && IntentRequest.ACTION_POSTER.equals(request.action);
    }

    public boolean isSpliceRequest() {
        return request != null && IntentRequest.ACTION_SPLICE.equals(request.action);
    }

    /**
     * Only an exact, case-sensitive match of the scheme to "pgapril" counts.
     */
    public boolean isPgAprilScheme(Intent intent) {
        return intent != null && "pgapril".equals(intent.getScheme());
    }

    public IntentRequest getRequest() {
        return request;
    }

    public final void notifyChanged(Object data) {
        // Observable.notifyObservers does nothing unless the changed flag is set first, and it
        // clears that flag again after notifying.
        setChanged();
        notifyObservers(data);
    }

    public void launch(Context context, Bundle deliverData) {
        // Both names are needed to build an explicit component; otherwise nothing is launched.
        if (request != null && !TextUtils.isEmpty(request.packageName)
                && !TextUtils.isEmpty(request.activityName)) {
            Intent intent = new Intent();
            intent.setClassName(request.packageName, request.activityName);
            intent.putExtras(deliverData);
            // NEW_TASK lets the start work from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isLaunchable(context, intent)) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isLaunchable(Context context, Intent intent) {
        // A target in another package is not checked here; a missing activity then surfaces as the
        // ActivityNotFoundException caught above.
        if (!context.getPackageName().equals(request.packageName)) {
            return true;
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // A target in this same package is started only if it resolves to an exported activity.
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public enum NavigationType {
        Normal("normal"),
        ThirdLayout("third_layout"),
        ThirdPoster("third_poster"),
        ThirdSplice("third_splice"),
        WebHepingInvite("web_heping_invite"),
        WebHepingJoin("web_heping_join");

        private String value;

        NavigationType(String value) {
            this.value = value;
        }

        public boolean isThirdInvoke() {
            // Matches by the string value, so only the three Third kinds count; Normal and both
            // Web kinds return false.
            return value.equals(ThirdLayout.value) ||
                    value.equals(ThirdPoster.value) ||
                    value.equals(ThirdSplice.value);
        }
    }
}
