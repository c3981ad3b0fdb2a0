/*
 * Paints a selection frame: a rounded stroked rectangle, plus nine-patch drag handles centered on
 * whichever edges setFrame marks. init must run first to create the paints and decode the handle
 * images. setFrame must run before draw, because frameRect is only created there. The frame is
 * shifted right and down by half of the selected-view size, and each handle spans the middle half
 * of its edge.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;

public class SelectionFrameDrawable extends Drawable {

    private Paint strokePaint;
    private Paint fillPaint;

    private int handleSize;
    private int halfHandleSize;

    private boolean handlesVisible = true;

    // 描线矩形
    private RectF frameRect;

    // 圆角半径大小
    private float cornerRadius;
    private float strokeHalfWidth;

    private Bitmap verticalScrollBitmap;
    private NinePatch verticalHandle;
    private Bitmap horizontalScrollBitmap;
    private NinePatch horizontalHandle;

    private Matrix handleMatrix = new Matrix();

    private boolean showRightHandle;
    private boolean showLeftHandle;
    private boolean showTopHandle;
    private boolean showBottomHandle;

    private float handleOffset = 0;

    public void init(Context ctx) {
        strokePaint = new Paint();
        strokePaint.setColor(ctx.getResources().getColor(R.color.chrysoidine));
        strokePaint.setStyle(Paint.Style.STROKE);

        // strokeHalfWidth comes from this width only; setStrokeWidth later changes the paint but
        // not the inset that setFrame uses.
        float strokeWidth = ctx.getResources().getDimension(R.dimen.frame_selected_view_size);
        strokeHalfWidth = strokeWidth / 2;
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(ctx.getResources().getColor(R.color.chrysoidine));
        fillPaint.setStyle(Paint.Style.FILL);

        handleSize = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.layout_selected_view_size);
        halfHandleSize = handleSize / 2;

        horizontalScrollBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hor_scroll);
        horizontalHandle = new NinePatch(horizontalScrollBitmap, horizontalScrollBitmap.getNinePatchChunk(), null);

        verticalScrollBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ver_scroll);
        verticalHandle = new NinePatch(verticalScrollBitmap, verticalScrollBitmap.getNinePatchChunk(), null);

        // Half the layout_selected_view_size dimension, rounded; setFrame shifts the frame by this
        // much on both axes.
        handleOffset = Math.round(ctx.getResources().getDimension(R.dimen.layout_selected_view_size) * 0.5f);
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
    }

    /**
     * When false, draw shows only the frame, whatever the edge flags say.
     */
    public void setHandlesVisible(boolean show) {
        this.handlesVisible = show;
    }

    /**
     * @param rect 边框矩形
     * @param radius 半径大小
     */
    public void setFrame(Rect rect, boolean edgeLeft, boolean edgeTop, boolean edgeRight, boolean edgeBottom, int radius) {

        // 拷贝一份
        frameRect = new RectF();
        // A null rect leaves frameRect at 0,0,0,0 with no offset applied.
        if (rect != null) {
            // Inset by half the stroke so the stroke, which is centered on the path, stays inside
            // rect. For example, rect 0,0,100,100 with a 4 px stroke and an offset of 10 becomes
            // 12,12,108,108.
            frameRect.left = rect.left + strokeHalfWidth;
            frameRect.top = rect.top + strokeHalfWidth;
            frameRect.right = rect.right - strokeHalfWidth;
            frameRect.bottom = rect.bottom - strokeHalfWidth;

            frameRect.offset(handleOffset, handleOffset);
        }

        // The radius is reduced by the same half stroke to match the inset, with a floor of 0: a
        // radius of 1 with a half stroke of 2 gives 0.
        if (radius - strokeHalfWidth < 0) {
            cornerRadius = 0;
        } else {
            cornerRadius = radius - strokeHalfWidth;
        }

        showLeftHandle = edgeLeft;
        showTopHandle = edgeTop;
        showRightHandle = edgeRight;
        showBottomHandle = edgeBottom;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, strokePaint);

        if (handlesVisible) {
            // Vertical handles cover the middle half of the edge, for example 50 to 150 on an edge
            // 200 tall. They are 0.9 of the bitmap's width, centered on the edge line.
            if (showLeftHandle) {
                RectF drawRect = new RectF();
                float quarterHeight = frameRect.height()/4;
                drawRect.top = frameRect.top + quarterHeight;
                drawRect.bottom = frameRect.bottom - quarterHeight;
                drawRect.left = frameRect.left - verticalScrollBitmap.getWidth() * 0.9f / 2;
                drawRect.right = drawRect.left + verticalScrollBitmap.getWidth() * 0.9f;
                verticalHandle.draw(canvas, drawRect);
            }

            if (showRightHandle) {
                RectF drawRect = new RectF();
                float quarterHeight = frameRect.height()/4;
                drawRect.top = frameRect.top + quarterHeight;
                drawRect.bottom = frameRect.bottom - quarterHeight;
                drawRect.left = frameRect.right - verticalScrollBitmap.getWidth() * 0.9f / 2;
                drawRect.right = drawRect.left + verticalScrollBitmap.getWidth() * 0.9f;
                verticalHandle.draw(canvas, drawRect);
            }

            // Horizontal handles mirror this: they cover the middle half of the width, are 0.9 of
            // the bitmap height, and are centered on the edge line.
            if (showTopHandle) {
                handleMatrix.reset();
                RectF drawRect = new RectF();
                float quarterWidth = frameRect.width()/4;
                drawRect.left = frameRect.left + quarterWidth;
                drawRect.right = frameRect.right - quarterWidth;
                drawRect.top = frameRect.top - horizontalScrollBitmap.getHeight() * 0.9f / 2;
                drawRect.bottom = drawRect.top + horizontalScrollBitmap.getHeight() * 0.9f;
                horizontalHandle.draw(canvas, drawRect);
            }

            // The bottom handle uses the same sizes as the top one, centered on frameRect.bottom
            // instead.
            if (showBottomHandle) {
                RectF drawRect = new RectF();
                float quarterWidth = frameRect.width()/4;
                drawRect.left = frameRect.left + quarterWidth;
                drawRect.right = frameRect.right - quarterWidth;
                drawRect.top = frameRect.bottom - horizontalScrollBitmap.getHeight() * 0.9f / 2;
                drawRect.bottom = drawRect.top + horizontalScrollBitmap.getHeight() * 0.9f;
                horizontalHandle.draw(canvas, drawRect);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
