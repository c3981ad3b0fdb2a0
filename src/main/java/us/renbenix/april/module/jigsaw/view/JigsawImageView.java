/*
 * Renders one collage cell. The JigsawFrameConfig set as operator supplies the bitmap and current
 * matrix, handles touches, and calls back to redraw when they change. An optional shape bitmap
 * masks the drawn photo, and setSize can pin the measured size whatever spec the parent gives.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.frame.JigsawFrameConfig;
import us.renbenix.april.module.jigsaw.operator.OperatorView;
import us.renbenix.april.module.jigsaw.swap.SwapTarget;

/**
 * Draws a cell's photo through its frame config's matrix, cut to the shape image when one is set.
 * Drags and pinches on it move the photo.
 */
public class JigsawImageView extends View implements OperatorView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Null until setOperator is called; until then onDraw draws nothing and touches fall through
     * to the parent.
     */
    private JigsawFrameConfig operator;
    private SwapTarget swapTarget;
    private Bitmap shapeBitmap;
    private int photoViewMode;
    private int fixedWidth;
    private int fixedHeight;

    public JigsawImageView(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void setOperator(JigsawFrameConfig operator) {
        this.operator = operator;
        // Every change the config reports triggers invalidate, so a drag or pinch handled by the
        // config is redrawn on the next frame.
        operator.setOperatorListener(new JigsawFrameConfig.OperatorListener() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
    }

    @Override
    public JigsawData.JigsawItemData getJigsawItemData() {
        // Requires setOperator to have been called first.
        return operator.getJigsawItemData();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 1 for a splice slot, 3 for a poster cell.
     */
    public void setPhotoViewMode(int mode) {
        photoViewMode = mode;
    }

    public int getPhotoViewMode() {
        return photoViewMode;
    }

    public void setSwapTableView(SwapTarget swapTarget) {
        this.swapTarget = swapTarget;
    }

    public SwapTarget getSwapTarget() {
        return swapTarget;
    }

    public void setShapeImageSource(Bitmap shape) {
        shapeBitmap = shape;
        invalidate();
    }

    public void setSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        // requestLayout is needed for the new size to take effect, since onMeasure only runs on a
        // layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive; setSize(0, 0) returns the view to normal measuring.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = operator == null ? null : operator.getBitmap();
        if (bitmap == null) {
            return;
        }
        if (shapeBitmap == null) {
            canvas.drawBitmap(bitmap, operator.getCurrentMatrix(), paint);
            return;
        }
        // The photo and mask are drawn into an offscreen layer so DST_IN only cuts that layer.
        // Drawn straight onto the canvas, it would also erase what lies beneath the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawBitmap(bitmap, operator.getCurrentMatrix(), paint);
        // A null source rect stretches the whole shape over the view bounds, and DST_IN keeps
        // photo pixels only where the shape is opaque.
        canvas.drawBitmap(shapeBitmap, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return operator != null && operator.onTouchEvent(event);
    }
}
