/*
 * Keeps a bitmap copy of whatever image is set so that, in extend mode 2, onDraw can crop a region
 * of it and fit it into the view without distortion. Each image setter forwards to ImageView,
 * converts the resulting drawable into sourceBitmap, then records its pixel size. The crop region
 * lives in an outer coordinate space sized by setFullRectSize; computeBitmapRect scales it to
 * bitmap pixels and fitDestRect centers it in the view at the same aspect ratio. Only
 * setSourceRect invalidates, so a mode or full-size change shows on the next redraw.
 */
package us.renbenix.april.module.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A view that either acts as a plain ImageView or, in mode 2, draws a chosen sub-rectangle of
 * its image scaled to fit the view.
 */
public class AnimExtendImageView extends ImageView {

    private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;

    private Bitmap sourceBitmap;

    private int extendMode = 1;
    private RectF sourceRect = new RectF();
    private Rect bitmapRect = new Rect();
    private RectF destRect = new RectF();
    private Paint paint = new Paint();

    /**
     * Both pairs default to 1 so the ratios in computeBitmapRect never divide by zero before real
     * sizes are set; a null image leaves the previous bitmap size in place.
     */
    private float bitmapWidth = 1, bitmapHeight = 1;
    private float fullWidth = 1, fullHeight = 1;

    public AnimExtendImageView(Context context) {
        super(context);

        init();
    }

    public AnimExtendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AnimExtendImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        updateBitmapSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no source bitmap nothing is drawn in mode 2.
        if (sourceBitmap != null || extendMode != 2) {
            switch (extendMode) {
                case 2:
                    computeRects(canvas.getWidth(), canvas.getHeight());
                    canvas.drawBitmap(sourceBitmap, bitmapRect, destRect, paint);
                    break;
                default:
                    super.onDraw(canvas);
                    break;
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        sourceBitmap = bm;
        updateBitmapSize();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        sourceBitmap = toBitmap(drawable);
        updateBitmapSize();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        sourceBitmap = toBitmap(getDrawable());
        updateBitmapSize();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        sourceBitmap = uri != null ? toBitmap(getDrawable()) : null;
        updateBitmapSize();
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. A ColorDrawable has no intrinsic size, so
     * it is painted into a 2×2 bitmap; any other drawable without a positive intrinsic size makes
     * createBitmap throw, which is logged and yields null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap created;
                    if (drawable instanceof ColorDrawable) {
                        created = Bitmap.createBitmap(2, 2, CONFIG);
                    } else {
                        created = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), CONFIG);
                    }

                    Canvas canvas = new Canvas(created);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = created;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    private void updateBitmapSize() {
        if (sourceBitmap != null) {
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
        }
    }

    /*
     * sourceRect            以fullWidth/fullHeight为坐标系的源区域
     * extendMode            设置为2时按sourceRect绘制
     */

    public RectF getSourceRect() {
        // Returns the live rect, not a copy, so changes made through it skip the invalidate in
        // setSourceRect.
        return sourceRect;
    }

    public void setSourceRect(RectF value) {
        sourceRect.set(value);
        invalidate();
    }

    public void setFullRectSize(float w, float h) {
        fullWidth = w;
        fullHeight = h;
    }

    public void setExtendMode(int value) {
        extendMode = value;
    }

    private void computeRects(float w, float h) {
        computeBitmapRect();
        fitDestRect(w, h);
    }

    /**
     * Letterboxes: when the source is relatively taller than the view, height is filled and width
     * centered, otherwise the reverse. Example: a 200×100 source (ratio 0.5) in a 400×400 view
     * takes the else branch, sh = 200, destRect = (0, 100, 400, 300). The default empty sourceRect
     * gives 0/0, so a real rect must be set before drawing in mode 2.
     */
    private void fitDestRect(float w, float h) {
        float sw, sh;
        float sourceRatio = sourceRect.height() / sourceRect.width();
        float viewRatio = h / w;

        if (sourceRatio > viewRatio) {
            sw = h / sourceRatio;
            destRect.set((w - sw) * 0.5f, 0, (w + sw) * 0.5f, h);
        } else {
            sh = sourceRatio * w;
            destRect.set(0, (h - sh) * 0.5f, w, (h + sh) * 0.5f);
        }
    }

    /**
     * Scales full-space coordinates to bitmap pixels per axis. Example: full size 1000×500, bitmap
     * 500×250 and sourceRect (100, 50, 300, 150) give rw = rh = 0.5 and bitmapRect (50, 25, 150,
     * 75).
     */
    private void computeBitmapRect() {
        float rw = bitmapWidth / fullWidth;
        float rh = bitmapHeight / fullHeight;

        bitmapRect.set(
                Math.round(sourceRect.left * rw),
                Math.round(sourceRect.top * rh),
                Math.round(sourceRect.right * rw),
                Math.round(sourceRect.bottom * rh));
    }
}
