/*
 * Stand-in for LeanCloud's GetCallback (the SDK is not served): receives a fetched object, or null
 * and the error, on the main thread.
 */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
