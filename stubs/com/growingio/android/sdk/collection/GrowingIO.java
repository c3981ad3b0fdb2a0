/*
 * Stand-in for the GrowingIO analytics SDK, which no registry here serves. It keeps the account,
 * scheme and channel it is given and sends nothing.
 */
package com.growingio.android.sdk.collection;

import android.content.Context;

public class GrowingIO {
    private static final GrowingIO instance = new GrowingIO();
    private static String accountId;
    private static String scheme;
    private String channel;

    public static GrowingIO startTracing(Context context, String accountId) {
        GrowingIO.accountId = accountId;
        return instance;
    }

    public static void setScheme(String scheme) {
        GrowingIO.scheme = scheme;
    }

    public static GrowingIO getInstance() {
        return instance;
    }

    public GrowingIO setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
