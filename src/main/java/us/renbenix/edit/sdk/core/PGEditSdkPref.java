package us.renbenix.edit.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The edit SDK's own flags; PGEditCoreAPI.init hands it the context.
 */
public class PGEditSdkPref {
    private static final PGEditSdkPref INSTANCE = new PGEditSdkPref();
    private static final String EFFECT_INSTALLED = "effect_installed";

    private SharedPreferences preferences;

    public static PGEditSdkPref instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("pg_edit_sdk", Context.MODE_PRIVATE);
    }

    public boolean isEffectInstalled() {
        return preferences.getBoolean(EFFECT_INSTALLED, false);
    }

    public void setEffectInstalled(boolean installed) {
        preferences.edit().putBoolean(EFFECT_INSTALLED, installed).apply();
    }
}
