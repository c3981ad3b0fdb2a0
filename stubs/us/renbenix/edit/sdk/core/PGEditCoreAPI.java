// Stand-in for the edit SDK's filter renderer (PGEditCoreAPI): no rendering; init only readies
// the SDK's preferences, and a preview hands the bitmap back unchanged, on the renderer's thread.
package us.renbenix.edit.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.edit.sdk.core.effect.PGFilterEffect;

public class PGEditCoreAPI {
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor();
    private final List<PGFilterEffect> effects = new ArrayList<>();

    public static void init(Context context) {
        PGEditSdkPref.instance().init(context);
    }

    public void clearEffect() {
        effects.clear();
    }

    public void addEffect(PGFilterEffect effect) {
        effects.add(effect);
    }

    public void preview(final Bitmap bitmap, final int requestID, final IPGEditCallback callback) {
        renderThread.execute(new Runnable() {
            @Override
            public void run() {
                callback.onEditFinish(requestID, bitmap);
            }
        });
    }
}
