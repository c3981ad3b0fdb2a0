// Stand-in for the edit SDK's filter renderer (PGEditCoreAPI): no rendering; init only readies
// the SDK's preferences.
package us.renbenix.edit.sdk.core;

import android.content.Context;

public class PGEditCoreAPI {

    public static void init(Context context) {
        PGEditSdkPref.instance().init(context);
    }
}
