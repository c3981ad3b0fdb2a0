/*
 * Static accessors over a private SharedPreferences file holding three flags, each false until
 * set. Writes use apply(), so they return at once and reach disk in the background, while later
 * reads in the same process already see the new value.
 */
package us.renbenix.april.module.edit.tips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's first-use hints that the user has finished, and whether leaving asks first.
 */
public class EditTips {
    private static final String NAME = "edit_tips";
    private static final String SELECT_DONE = "select_done";
    private static final String DRAG_DONE = "drag_done";
    private static final String BACK_CONFIRM_DISABLED = "back_confirm_disabled";

    public static boolean isSelectDone(Context context) {
        return prefs(context).getBoolean(SELECT_DONE, false);
    }

    public static void setSelectDone(Context context, boolean done) {
        // Each setter edits and applies a single key, leaving the other flags as they are.
        prefs(context).edit().putBoolean(SELECT_DONE, done).apply();
    }

    public static boolean isDragDone(Context context) {
        return prefs(context).getBoolean(DRAG_DONE, false);
    }

    public static void setDragDone(Context context, boolean done) {
        prefs(context).edit().putBoolean(DRAG_DONE, done).apply();
    }

    public static boolean isBackConfirmDisabled(Context context) {
        return prefs(context).getBoolean(BACK_CONFIRM_DISABLED, false);
    }

    public static void setBackConfirmDisabled(Context context, boolean disabled) {
        prefs(context).edit().putBoolean(BACK_CONFIRM_DISABLED, disabled).apply();
    }

    /**
     * Looked up on every call, and Android hands back the same cached instance for the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
