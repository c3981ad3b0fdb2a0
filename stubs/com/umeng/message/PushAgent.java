/*
 * Stand-in for the Umeng push SDK's PushAgent, which no registry here serves. register hands the
 * callback a device token made once per install and kept in preferences; no message arrives.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private final Context context;
    private boolean debugMode;
    private String resourcePackageName;
    private String messageChannel;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new agent on every call, unlike Umeng's singleton.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }

    public void setMessageChannel(String messageChannel) {
        this.messageChannel = messageChannel;
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        // The callback runs at once on the caller's thread and onFailure is never called, while
        // Umeng calls back asynchronously.
        callback.onSuccess(token);
    }
}
