// Stand-in for the edit SDK's render callback (see PGEditCoreAPI).
package us.renbenix.edit.sdk.core;

public interface IPGEditCallback {

    void onEditFinish(int requestID, Object result);
}
