/*
 * Stand-in for LeanCloud's ProgressCallback (the SDK is not served): an upload's percent done,
 * on the main thread.
 */
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
