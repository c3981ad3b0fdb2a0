/*
 * A frame whose content is a JigsawTextShapeView filling it, driven by a JigsawFrameConfig built
 * around that shape view. Image, matrix, touch and click calls are forwarded to frameConfig, while
 * setShapeText and setShapeTextFont go to the shape view. Edge moves go to a FrameHandler chosen
 * by setLayoutScroll, and after each edge move the ScrollerListener, if set, is told that a scroll
 * happened. Until setLayoutScroll picks a handler, edge moves only notify the listener.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterTextPhotoItemData;
import us.renbenix.april.module.jigsaw.operable.FrameOperable;
import us.renbenix.april.module.jigsaw.frame.JigsawFrameConfig;
import us.renbenix.april.module.jigsaw.scroll.AspectFrameHandler;
import us.renbenix.april.module.jigsaw.scroll.FreeFrameHandler;
import us.renbenix.april.module.jigsaw.scroll.FrameHandler;

public class JigsawTextFrameImageView extends FrameImageView implements FrameOperable,ImageItemView {

    private JigsawTextShapeView shapeView;

    private FrameHandler operatorHandler;

    private JigsawScrollableView.ScrollerListener onScrollerListener;

    public JigsawTextFrameImageView(Context context) {
        super(context);
        init();
    }

    public JigsawTextFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JigsawTextFrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        shapeView = new JigsawTextShapeView(context);
        addView(shapeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // frameConfig is bound to the shape view, so it is created after the view exists.
        frameConfig = new JigsawFrameConfig(context, shapeView);
    }

    /**
     * Sets the shape text and stores it in the poster text item data.
     */
    public void setShapeText(String text) {
        // Requires item data that is a PosterTextPhotoItemData. Other data fails the cast, and
        // null data fails on setText after the shape view has already taken the text.
        shapeView.setShapeText(text);
        ((PosterTextPhotoItemData)getJigsawItemData()).setText(text);
    }

    public void setShapeTextFont(Typeface typeface) {
        shapeView.setShapeTextFont(typeface);
    }

    public void setLayoutScroll(JigsawData.JigsawLayoutType pType) {
        // The free and apectresizable types get their own handlers, and fixed clears the handler
        // so edge moves change nothing; any other layout type leaves the current handler in place.
        if (pType == JigsawData.JigsawLayoutType.free) {
            operatorHandler = new FreeFrameHandler(this);
        } else if (pType == JigsawData.JigsawLayoutType.apectresizable) {
            operatorHandler = new AspectFrameHandler(this);
        } else if(pType == JigsawData.JigsawLayoutType.fixed){
            operatorHandler = null;
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is handed to frameConfig rather than registered on this view.
        frameConfig.setOnClickListener(listener);
    }

    @Override
    public JigsawData.JigsawItemData getJigsawItemData() {
        return frameConfig.getJigsawItemData();
    }

    public void setJigsawItemData(JigsawData.JigsawItemData jigsawItemData) {
        frameConfig.setJigsawItemData(jigsawItemData);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Matrix getCurrentMatrix() {
        return frameConfig.getCurrentMatrix();
    }

    @Override
    public RectF getImageRectF() {
        return frameConfig.getImageRectF();
    }

    @Override
    public void setCurrentMatrix(Matrix matrix) {
        frameConfig.setCurrentMatrix(matrix);
    }

    @Override
    public Uri getUri() {
        // The item data is cast to PhotoItemData; with no item data the URI is null.
        PhotoItemData data = (PhotoItemData) frameConfig.getJigsawItemData();
        return data != null ? data.getUri() : null;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        frameConfig.setBitmap(bitmap);
    }

    @Override
    public Bitmap getBitmap() {
        return frameConfig.getBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        frameConfig.setImageBitmap(bitmap);
    }

    @Override
    public void setOnClickLevelListener(ClickLevelListener clickLevelListener) {

    }

    @Override
    public void setDragEnable(boolean isDragEnable) {
        frameConfig.setDragEnable(isDragEnable);
    }

    @Override
    public void moveBottomEdge(int value) {
        // The handler is skipped when the layout is fixed or not yet set, but the scroll listener
        // is still notified; the other three edge methods follow the same pattern.
        if (operatorHandler != null) {
            operatorHandler.moveBottomEdge(value);
        }
        if (onScrollerListener != null) {
            onScrollerListener.onScroll();
        }
    }

    @Override
    public void moveTopEdge(int value) {
        if (operatorHandler != null) {
            operatorHandler.moveTopEdge(value);
        }
        if (onScrollerListener != null) {
            onScrollerListener.onScroll();
        }
    }

    @Override
    public void moveRightEdge(int value) {
        if (operatorHandler != null) {
            operatorHandler.moveRightEdge(value);
        }
        if (onScrollerListener != null) {
            onScrollerListener.onScroll();
        }
    }

    @Override
    public void moveLeftEdge(int value) {
        if (operatorHandler != null) {
            operatorHandler.moveLeftEdge(value);
        }
        if (onScrollerListener != null) {
            onScrollerListener.onScroll();
        }
    }

    @Override
    public void onDragEnd() {
        // Unlike the edge moves, ending a drag does not notify the scroll listener.
        if (operatorHandler != null) {
            operatorHandler.handleEnd();
        }
    }

    @Override
    public void onTap() {
        frameConfig.onTap();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        // Touch start, move and up become drag start, drag and drag end on frameConfig.
        frameConfig.onDragStart(event);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        frameConfig.onDrag(event);
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        frameConfig.onDragEnd(event);
    }

    @Override
    public void setBounds(int startLeft, int startTop, int stopLeft, int stopTop) {
        frameConfig.setOffset(startLeft, startTop, stopLeft, stopTop);
    }

    @Override
    public void setOnScrollerListener(JigsawScrollableView.ScrollerListener scrollerListener) {
        // Held for the edge-move methods above, which call onScroll after each move.
        onScrollerListener = scrollerListener;
    }

    @Override
    public void resetImage() {
        frameConfig.resetImage();
    }

    @Override
    public void enableTouch() {
        frameConfig.enableTouch();
    }

    @Override
    public void stopTouch() {
        frameConfig.stopTouch();
    }

    public void setImageData(Rect rect, Bitmap curBitmap, boolean isImageChanged, Matrix matrix, boolean fill) {
        frameConfig.setImageData(rect, curBitmap, isImageChanged, matrix, fill);
    }
}
