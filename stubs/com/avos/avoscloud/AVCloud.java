/*
 * Stand-in for LeanCloud's AVCloud (the SDK is not served): runs the named cloud function of the
 * local replacement (CloudFunctions) in the background and hands its result to the callback on
 * the main thread.
 */
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {
    public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> callback) {
        AVOSCloud.inBackground(new AVOSCloud.Work<Object>() {
            @Override
            public Object run() throws AVException {
                return CloudFunctions.call(name, params);
            }
        }, callback == null ? null : new AVOSCloud.Result<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void deliver(Object result, AVException e) {
                callback.done((T) result, e);
            }
        });
    }
}
