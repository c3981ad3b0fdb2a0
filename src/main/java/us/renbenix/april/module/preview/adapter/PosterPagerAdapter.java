package us.renbenix.april.module.preview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

import us.renbenix.april.module.common.bitmap.CacheEvents;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.preview.model.PreviewCursor;
import us.renbenix.april.module.view.ScaleImageView;

/**
 * 预览，海报模板预览适配器
 */
public class PosterPagerAdapter extends PagerAdapter {
    private Context context;
    private PreviewCursor cursor;

    public PosterPagerAdapter(Context context) {
        this.context = context;
    }

    public void setCursor(PreviewCursor cursor) {
        this.cursor = cursor;
    }

    public PreviewCursor getCursor() {
        return cursor;
    }

    /**
     * Returns null while no cursor is set, so callers can ask before data arrives.
     */
    public Uri getUri(int position) {
        return (cursor == null) ? null : cursor.getUriAt(position);
    }

    /**
     * Needs a cursor. A disk bitmap is shown at once. Otherwise the memory bitmap is shown, which
     * may be null, and an observer swaps in the loaded image later.
     */
    protected View createItemView(int position) {
        ScaleImageView imageView = new ScaleImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        Uri uri = cursor.getUriAt(position);

        Bitmap bitmapDisk = ImageCache.getInstance().getDiskBitmap(uri);
        if (bitmapDisk != null) {
            imageView.setImageBitmap(bitmapDisk);
        } else {
            //先显示内存中的图
            Bitmap bitmapMem = ImageCache.getInstance().getMemoryBitmap(uri);
            imageView.setImageBitmap(bitmapMem);

            //加载完成后替换图片
            ImageObserver observer = new ImageObserver(imageView, uri);
            // The shared cache keeps a reference to this observer, and so to the view, until the
            // observer receives an ImageLoadResult.
            ImageCache.getInstance().addObserver(observer);
        }
        return imageView;
    }

    @Override
    public int getCount() {
        return (cursor == null) ? 0 : cursor.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(position);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //移动到视窗外面之后 处理一下 view object
        if (object instanceof View) {
            container.removeView((View) object);
        }

        // Drops the bitmap reference of a page that has left the pager.
        if (object instanceof ImageView) {
            ((ImageView) object).setImageBitmap(null);
        }
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
     */
    @Override
    public int getItemPosition(Object object) {
        //全部刷新
        return POSITION_NONE;
    }

    private class ImageObserver implements Observer {
        private ImageView imageView;
        private Uri uri;

        public ImageObserver(ImageView view, Uri uri) {
            this.imageView = view;
            this.uri = uri;
        }

        /**
         * This method is called whenever the observed object is changed. An
         * application calls an <tt>Observable</tt> object's
         * <code>notifyObservers</code> method to have all the object's
         * observers notified of the change.
         *
         * @param observable the observable object.
         * @param data       an argument passed to the <code>notifyObservers</code>
         *                   method.
         */
        @Override
        public void update(Observable observable, Object data) {
            // Only the first ImageLoadResult of the page's uri is applied. The observer then removes
            // itself from the cache, so later loads never reach this view.
            if (data instanceof CacheEvents.ImageLoadResult && uri.equals(((CacheEvents.ImageLoadResult) data).uri)) {
                CacheEvents.ImageLoadResult result = (CacheEvents.ImageLoadResult)data;
                imageView.setImageBitmap(result.bitmap);
                ImageCache.getInstance().deleteObserver(this);
            }
        }
    }
}
