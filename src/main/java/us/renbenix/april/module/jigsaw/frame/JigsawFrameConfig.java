/*
 * Keeps one Matrix that maps the bitmap into the view, and every edit reshapes that same object.
 * One-finger drags post translations and pinches post scales about the focus point, while the
 * placement helpers rebuild the matrix so the photo either covers the view or fits inside it.
 * Mirror and turn also flip flags on a PhotoItemData, and setJigsawItemData reloads a matrix saved
 * there. Each change ends in changed(), which tells the OperatorListener. A long-press drag is
 * passed to the swap target only after onDragStart has started the swap.
 */
package us.renbenix.april.module.jigsaw.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.operator.OperatorView;
import us.renbenix.april.module.jigsaw.swap.SwapItem;
import us.renbenix.april.module.jigsaw.swap.SwapTarget;
import us.renbenix.april.module.jigsaw.view.JigsawImageView;

/**
 * The photo of one cell: its bitmap, the matrix placing it in the view, its item data, and the
 * touches that move it. A tap goes to the click listener with the cell (the view's parent) and a
 * long-press drag to the view's swap target.
 */
public class JigsawFrameConfig {

    /**
     * Called after every change to the bitmap, the matrix or the item, through changed().
     */
    public interface OperatorListener {
        void onChanged();
    }

    private final OperatorView view;
    private final ScaleGestureDetector scaleDetector;
    private JigsawData.JigsawItemData itemData;
    private Bitmap bitmap;
    /**
     * Never reassigned here: setters copy into it with set, so a reference taken from
     * getCurrentMatrix stays up to date.
     */
    private Matrix matrix = new Matrix();
    private View.OnClickListener clickListener;
    private OperatorListener operatorListener;
    /**
     * Only decides whether a long press may start a swap; moving and pinching the photo ignore it.
     */
    private boolean dragEnable = true;
    private boolean touchEnabled = true;
    /**
     * True from a swap that onDragStart started until onDragEnd, so onDrag and onDragEnd only
     * reach the target for a swap that really began.
     */
    private boolean swapping;
    /**
     * The last pointer position, from which each move's delta is measured.
     */
    private float lastX;
    private float lastY;

    public JigsawFrameConfig(Context context, OperatorView view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus keeps the point under the fingers fixed: with factor 1.1
                // and focus (100, 100), a point at (200, 100) moves to (210, 100).
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                changed();
                return true;
            }
        });
        view.setOperator(this);
    }

    public View getView() {
        return view.getView();
    }

    public JigsawData.JigsawItemData getJigsawItemData() {
        return itemData;
    }

    public void setJigsawItemData(JigsawData.JigsawItemData itemData) {
        this.itemData = itemData;
        // Only a PhotoItemData with a saved matrix replaces the current one; any other item keeps
        // the photo where it is.
        if (itemData instanceof PhotoItemData && ((PhotoItemData) itemData).getMatrix() != null) {
            matrix.set(((PhotoItemData) itemData).getMatrix());
        }
        changed();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Another version of the same photo: it keeps the photo's place and size.
     */
    public void setBitmap(Bitmap newBitmap) {
        if (bitmap != null && newBitmap != null && bitmap != newBitmap) {
            // The scale undoes the change in pixel count. With an old bitmap of 4000 x 3000 and a
            // new one of 1000 x 750, preScale(4, 4) makes each new pixel land where the old one
            // did.
            matrix.preScale((float) bitmap.getWidth() / newBitmap.getWidth(), (float) bitmap.getHeight() / newBitmap.getHeight());
        }
        bitmap = newBitmap;
        changed();
    }

    /**
     * A new photo, placed to cover the view.
     */
    public void setImageBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        resetImage();
    }

    public Matrix getCurrentMatrix() {
        return matrix;
    }

    public void setCurrentMatrix(Matrix newMatrix) {
        // Copying a matrix onto itself is skipped, but a caller that edits getCurrentMatrix() in
        // place still gets the change notice.
        if (newMatrix != matrix) {
            matrix.set(newMatrix);
        }
        changed();
    }

    public RectF getImageRectF() {
        return bitmap == null ? new RectF() : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Shows the bitmap in a view of the rect's size: with the matrix given, unless the image
     * changed, else covering the view (fill) or inside it.
     */
    public void setImageData(Rect rect, Bitmap newBitmap, boolean imageChanged, Matrix newMatrix, boolean fill) {
        bitmap = newBitmap;
        // When the image changed, the given matrix is ignored and the photo is placed anew; with
        // no bitmap and no usable matrix, the old matrix stays.
        if (newMatrix != null && !imageChanged) {
            matrix.set(newMatrix);
        } else if (bitmap != null) {
            placeImage(rect.width(), rect.height(), fill);
        }
        changed();
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOperatorListener(OperatorListener listener) {
        operatorListener = listener;
    }

    public void onTap() {
        if (clickListener != null) {
            clickListener.onClick(getCell());
        }
    }

    /**
     * A long press: the cell starts to swap.
     */
    public void onDragStart(MotionEvent event) {
        SwapTarget target = getSwapTarget();
        // A swap needs dragging allowed, a swap target, a target that is idle, and a cell that is
        // a SwapItem.
        if (dragEnable && target != null && target.isIdle() && getCell() instanceof SwapItem) {
            target.startSwap((SwapItem) getCell(), event);
            swapping = true;
        }
    }

    public void onDrag(MotionEvent event) {
        if (swapping) {
            getSwapTarget().updateSwap(event);
        }
    }

    public void onDragEnd(MotionEvent event) {
        if (swapping) {
            swapping = false;
            getSwapTarget().endSwap(event);
        }
    }

    /**
     * Moves the photo by half of each span, as the content of a tile is.
     */
    public void setOffset(int startLeft, int startTop, int stopLeft, int stopTop) {
        // For example, a cell whose left edge moves from 0 to 100 shifts its photo by 50.
        matrix.postTranslate((stopLeft - startLeft) / 2f, (stopTop - startTop) / 2f);
        changed();
    }

    /**
     * Drags and pinches move the photo inside the view.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed when touch is off or there is no photo.
        if (!touchEnabled || bitmap == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress below already knows whether a pinch
        // is running.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits while two fingers are down or a pinch runs, but the last position
                // still updates, so the first move after a pinch does not jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    changed();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Tracks the finger that stays down: if pointer 0 lifts, pointer 1 becomes the
                // reference, otherwise pointer 0, so the next move starts from a real finger.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        return true;
    }

    public void resetImage() {
        if (bitmap != null) {
            placeImage(getView().getWidth(), getView().getHeight(), true);
        }
        changed();
    }

    public void fitLayout() {
        if (bitmap != null) {
            placeImage(getView().getWidth(), getView().getHeight(), false);
        }
        changed();
    }

    public void clearLayout() {
        bitmap = null;
        matrix.reset();
        changed();
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void stopTouch() {
        touchEnabled = false;
    }

    public void mirror() {
        // Flips about the view's vertical centre line: in a 400 px wide view, a point at x 100
        // goes to x 300.
        matrix.postScale(-1, 1, getView().getWidth() / 2f, getView().getHeight() / 2f);
        if (itemData instanceof PhotoItemData) {
            ((PhotoItemData) itemData).setMirror(!((PhotoItemData) itemData).isMirror());
        }
        changed();
    }

    public void turn() {
        matrix.postScale(1, -1, getView().getWidth() / 2f, getView().getHeight() / 2f);
        if (itemData instanceof PhotoItemData) {
            ((PhotoItemData) itemData).setTurn(!((PhotoItemData) itemData).isTurn());
        }
        changed();
    }

    /**
     * A quarter turn clockwise; the photo then covers the view again.
     */
    public void rotate() {
        int width = getView().getWidth();
        int height = getView().getHeight();
        // Turns about the view's centre; the bounds of the turned image are then checked against
        // the view.
        matrix.postRotate(90, width / 2f, height / 2f);
        RectF rect = new RectF();
        matrix.mapRect(rect, getImageRectF());
        // The width check skips an empty rect, so no bitmap cannot divide by zero. For example,
        // turned bounds of 225 x 300 in a 400 x 300 view give max(1.78, 1) = 1.78, so the photo
        // grows to 400 x 533.
        if (rect.width() > 0 && (rect.width() < width || rect.height() < height)) {
            float scale = Math.max(width / rect.width(), height / rect.height());
            matrix.postScale(scale, scale, width / 2f, height / 2f);
        }
        changed();
    }

    private void placeImage(int width, int height, boolean fill) {
        // Callers make sure the bitmap is not null. For example, a 2000 x 1000 bitmap in 400 x 400
        // has scales 0.2 and 0.4: fill takes 0.4 (800 x 400, shifted by -200, 0) and fit takes 0.2
        // (400 x 200, shifted by 0, 100).
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        float scale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
    }

    private View getCell() {
        // The cell is the view's parent when it has a View parent, else the view itself.
        ViewParent parent = getView().getParent();
        return parent instanceof View ? (View) parent : getView();
    }

    private SwapTarget getSwapTarget() {
        // Only a JigsawImageView supplies a target; any other view gives null, so a swap never
        // starts for it.
        return view instanceof JigsawImageView ? ((JigsawImageView) view).getSwapTarget() : null;
    }

    private void changed() {
        if (operatorListener != null) {
            operatorListener.onChanged();
        }
    }
}
