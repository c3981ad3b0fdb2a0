/*
 * Both load methods build a Glide request sized by ImageSize and aim it at a new Target on this
 * view. The uri load takes its disk cache policy from LoadConfig and fits the picture inside the
 * bounds. The string load caches the resized result. Because Target stores the request in a view
 * tag, a new load on the same view finds the earlier request and Glide clears it, even though each
 * call makes a fresh Target.
 */
package us.renbenix.april.appbase.glide;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import us.renbenix.april.module.R;

/**
 * An image view that loads its picture through Glide. Urls may use the assets:// scheme for
 * files under the app's assets. Glide keeps its request under its own key, so the view's tag
 * stays free for its users.
 */
public class GlideView extends ImageView {
    private static final String ASSETS = "assets://";

    public GlideView(Context context) {
        super(context);
    }

    public GlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Uri uri, ImageSize size, LoadConfig config) {
        Glide.with(getContext()).load(uri).diskCacheStrategy(config.diskCacheStrategy).fitCenter()
                .override(size.width, size.height).into(new Target());
    }

    public void load(String url, ImageSize size) {
        if (url.startsWith(ASSETS)) {
            url = "file:///android_asset/" + url.substring(ASSETS.length());
        }
        Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .override(size.width, size.height).into(new Target());
    }

    private class Target extends GlideDrawableImageViewTarget {
        Target() {
            super(GlideView.this);
        }

        @Override
        public void setRequest(Request request) {
            setTag(R.id.glide_request, request);
        }

        @Override
        public Request getRequest() {
            return (Request) getTag(R.id.glide_request);
        }
    }
}
