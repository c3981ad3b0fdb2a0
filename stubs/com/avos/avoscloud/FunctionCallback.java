/*
 * Stand-in for LeanCloud's FunctionCallback (the SDK is not served): receives a cloud function's
 * result or error on the main thread.
 */
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T object, AVException e);
}
