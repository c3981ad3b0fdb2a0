/*
 * Shows one photo of a splice layout as a full-size JigsawImageView with a border view stacked
 * above it. Image operations such as matrix, bitmap, mirror, rotate and drag are forwarded to a
 * JigsawFrameConfig built around that image view, and edge moves go to a SpliceLayoutScroll. The
 * selected flag ties these together. While the frame is unselected, it takes every touch itself
 * and turns a tap into frameConfig.onTap. While it is selected, touches reach the child views and
 * the border is visible. Clicks registered from outside are routed through frameConfig to
 * internalClickListener, which asks the ClickLevelListener before passing them on.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.operable.FrameOperable;
import us.renbenix.april.module.jigsaw.frame.JigsawFrameConfig;
import us.renbenix.april.module.jigsaw.scroll.FrameHandler;
import us.renbenix.april.module.jigsaw.scroll.SpliceLayoutScroll;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawSpliceTableView;

/**
 * Photo slot for the splice layout. It stacks a JigsawImageView under a border overlay. Image
 * edits go through frameConfig, and edge moves go through a SpliceLayoutScroll.
 */
public class JigsawSpliceFrameImageView extends FrameImageView implements FrameOperable, ImageItemView,
        us.renbenix.april.module.jigsaw.operation.FrameOperable {

    private JigsawImageView imageView;
    private View borderView;
    private FrameLayout.LayoutParams layoutParams;
    private GestureDetector gestureDetector;
    private View.OnClickListener clickListener;
    private ClickLevelListener clickLevelListener;
    private FrameHandler frameHandler;
    private JigsawPhotoTableView tableView;
    private boolean selected;

    public JigsawSpliceFrameImageView(Context context) {
        super(context);
        init();
    }

    public JigsawSpliceFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JigsawSpliceFrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Child order matters: the image view is added first and the border second, so FrameLayout
     * draws the border on top of the photo.
     */
    private void init() {
        selected = false;
        imageView = new JigsawImageView(context);
        // Edge moves from moveTopEdge and its sibling methods are applied to this view through
        // this handler.
        frameHandler = new SpliceLayoutScroll(this);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes onTouchEvent report the gesture as
                // handled, so the rest of the gesture reaches the detector and a single tap can be
                // recognized.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                frameConfig.onTap();
                return true;
            }
        });
        borderView = new View(getContext());
        borderView.setBackgroundResource(R.drawable.splice_frame_boder_shape);
        borderView.setVisibility(View.INVISIBLE);
        addView(borderView);
        // frameConfig is created last because it is bound to the image view, which must exist
        // first; every delegating method below depends on it being non-null.
        frameConfig = new JigsawFrameConfig(context, imageView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the frame is not selected, it intercepts every event, so taps go to the gesture
        // detector instead of the image view; once it is selected, events pass down to the
        // children.
        return !selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The level listener is consulted first; the outer listener is kept for internalClickListener.
        frameConfig.setOnClickListener(internalClickListener);
        // The outer listener is stored rather than installed directly, so internalClickListener
        // can call it only after the level listener has had its say.
        clickListener = l;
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

    @Override
    public void mirror() {
        frameConfig.mirror();
    }

    @Override
    public void turn() {
        frameConfig.turn();
    }

    @Override
    public void rotate() {
        frameConfig.rotate();
    }

    @Override
    public Matrix getCurrentMatrix() {
        return frameConfig.getCurrentMatrix();
    }

    public JigsawImageView getJigsawImageView() {
        // Returns the view frameConfig was built with, which init set to the JigsawImageView.
        return (JigsawImageView) frameConfig.getView();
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
    public void setOnScrollerListener(JigsawScrollableView.ScrollerListener scrollerListener) {
    }

    @Override
    public void setOnClickLevelListener(ClickLevelListener clickLevelListener) {
        this.clickLevelListener = clickLevelListener;
    }

    @Override
    public void setDragEnable(boolean isDragEnable) {
        frameConfig.setDragEnable(isDragEnable);
    }

    @Override
    public void moveBottomEdge(int value) {
        // Each edge move is handed to the SpliceLayoutScroll created in init, and onDragEnd calls
        // its handleEnd to finish the move.
        frameHandler.moveBottomEdge(value);
    }

    @Override
    public void moveTopEdge(int value) {
        frameHandler.moveTopEdge(value);
    }

    @Override
    public void moveRightEdge(int value) {
        frameHandler.moveRightEdge(value);
    }

    @Override
    public void moveLeftEdge(int value) {
        frameHandler.moveLeftEdge(value);
    }

    @Override
    public void onDragEnd() {
        frameHandler.handleEnd();
    }

    @Override
    public void onTap() {
        frameConfig.onTap();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        // Touch start, move and up map onto frameConfig's drag start, drag and drag end, in that
        // order for one gesture.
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
    public JigsawData.JigsawItemData getJigsawItemData() {
        return frameConfig.getJigsawItemData();
    }

    public void setJigsawItemData(JigsawData.JigsawItemData jigsawItemData) {
        imageView.setPhotoViewMode(1);
        frameConfig.setJigsawItemData(jigsawItemData);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean getIsViewFixed() {
        // The view reports itself as fixed; together with canDrag returning false, this tells
        // callers that the slot itself is not draggable.
        return true;
    }

    @Override
    public void getVisibleRect(Rect rect) {
        // Only a JigsawSpliceTableView parent can fill the rect; under any other parent the rect
        // is left as the caller passed it.
        if (getParent() instanceof JigsawSpliceTableView) {
            ((JigsawSpliceTableView) getParent()).getItemRect(this, rect);
        }
    }

    // Passes the click on unless the level listener consumes it on both levels
    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click goes through when there is no level listener, when onLevelDown returns
            // false (onLevelUp is then not called), or when onLevelUp returns false. It is
            // swallowed only when both return true.
            if (!(clickLevelListener != null && clickLevelListener.onLevelDown(JigsawSpliceFrameImageView.this)
                    && clickLevelListener.onLevelUp(JigsawSpliceFrameImageView.this))) {
                if (tableView != null) {
                    // When a table view is set, this frame is raised to the top of it before the
                    // outer listener runs.
                    tableView.setToViewGroupTop(JigsawSpliceFrameImageView.this);
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        }
    };

    @Override
    public boolean canDrag() {
        return false;
    }

    public void setSelectedState(boolean selected) {
        // The same flag decides touch interception, so selecting a frame both shows its border and
        // lets touches reach the image view.
        this.selected = selected;
        if (selected) {
            borderView.setVisibility(View.VISIBLE);
        } else {
            borderView.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageData(Rect rect, Bitmap curBitmap, boolean isImageChanged, Matrix matrix, boolean fill) {
        frameConfig.setImageData(rect, curBitmap, isImageChanged, matrix, fill);
    }

    public void setSize(int width, int height) {
        imageView.setSize(width, height);
    }
}
