/*
 * Stand-in for the Altamob ad module's native ad loader, an ad service: it loads no ad, and the
 * view it is given stays hidden.
 */
package us.renbenix.altamob;

import android.content.Context;
import android.view.View;

public class NativeAltamobLoader implements AltamobLoader {

    public NativeAltamobLoader(Context context, int count) {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void load(int index, AltamobView2 view) {
        view.getItemView().setVisibility(View.GONE);
    }
}
