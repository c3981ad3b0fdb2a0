/*
 * Turns an ACTION_EDIT intent's extras into a plain request holding package, activity, template, a
 * data array and an action. It returns null unless the intent is ACTION_EDIT and its extras carry
 * a non-empty request_package, so null means there is no request.
 */
package us.renbenix.april.module.common.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class IntentRequest {
    private static final String REQUEST_PACKAGE = "request_package";
    private static final String REQUEST_ACTIVITY = "request_activity";
    private static final String REQUEST_DATA = "request_data";
    private static final String REQUEST_TEMPLATE = "request_template";
    private static final String REQUEST_ACTION = "request_action";

    public static final String ACTION_LAYOUT = "action_layout";
    public static final String ACTION_POSTER = "action_poster";
    public static final String ACTION_SPLICE = "action_splice";

    public String packageName;
    public String activityName;
    public String[] data;
    public String templateName;
    public String action;

    public static IntentRequest fromIntent(Intent intent) {
        // Intents with any other action are ignored, whatever extras they carry.
        if (intent != null && Intent.ACTION_EDIT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String requestPackage = extras.getString(REQUEST_PACKAGE);
                // The package is the one key that is required; without it, the other extras are
                // never read.
                if (!TextUtils.isEmpty(requestPackage)) {
                    String requestAction = extras.getString(REQUEST_ACTION);
                    IntentRequest request = new IntentRequest();
                    request.packageName = requestPackage;
                    // For example, extras holding only request_package give action_layout, with
                    // activity, template and data all null.
                    if (TextUtils.isEmpty(requestAction)) {
                        request.action = ACTION_LAYOUT;
                    } else {
                        // Unknown actions are kept as they are, and none of the IntentManager
                        // is*Request checks will match them.
                        request.action = requestAction;
                    }
                    // This may be null, in which case IntentManager.launch does nothing.
                    request.activityName = extras.getString(REQUEST_ACTIVITY);
                    request.templateName = extras.getString(REQUEST_TEMPLATE);
                    request.data = extras.getStringArray(REQUEST_DATA);
                    return request;
                }
            }
        }
        return null;
    }
}
