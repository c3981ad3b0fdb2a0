/*
 * A row in the splice prepare list that inflates a layout with a delete button, an order handle, a
 * background and a container for one content view. Touches on the order handle are reported to the
 * ItemListener as a press, a vertical move delta per event, and a release. A click on the delete
 * button is reported as onDelete. setHighlighted hides the handle, the delete button and the
 * background together. refreshOrderButton hides the handle when the image cache holds at most one
 * URI.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.data.JigsawData;

public class JigsawSplicePrepareFrameImageView extends FrameLayout {

    /**
     * Position value kept for the caller; this class only stores and returns it.
     */
    private int orderIndex = 0;

    private View contentImage;

    private View orderButton;

    private View deleteButton;

    private View backgroundImage;

    private FrameLayout imageContainer;

    private ItemListener itemListener;
    private boolean highlighted;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.splice_prepare_delete_item) {
                if (itemListener != null)
                    itemListener.onDelete(JigsawSplicePrepareFrameImageView.this);
            } else if (id == R.id.splice_prepare_order_item) {
            }
        }
    };

    float downX = 0f;
    float downY = 0f;

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onItemPressed();
                    // Raw screen coordinates are used so the delta is not affected when the row
                    // itself moves under the finger.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The reference point is reset after each move, so moveY is the step since the
                    // previous event, not since the press. For example, a press at rawY 500
                    // followed by moves to 510 and 515 reports 10 and then 5.
                    float moveY = event.getRawY() - downY;
                    onItemMoved(moveY);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancel is treated like release, so the listener sees an end to the press
                    // either way.
                    onItemReleased();
                    break;
            }
            // Consuming every event keeps the whole gesture on the order handle. Because the touch
            // listener returns true, the handle's own onTouchEvent does not run, and its click
            // listener does not fire for these touches.
            return true;
        }
    };

    public JigsawSplicePrepareFrameImageView(Context context) {
        super(context);
        highlighted = false;
        initViews();
    }

    public JigsawSplicePrepareFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlighted = false;
        initViews();
    }

    public JigsawSplicePrepareFrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        highlighted = false;
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this view, so the lookups below search the row's own
        // children; the order handle gets both the click listener and the touch listener.
        View root = inflate(getContext(), R.layout.splice_prepare_frame, this);
        deleteButton = AppEnvironment.findView(root, R.id.splice_prepare_delete_item);
        deleteButton.setOnClickListener(clickListener);
        orderButton = AppEnvironment.findView(root, R.id.splice_prepare_order_item);
        orderButton.setOnClickListener(clickListener);
        orderButton.setOnTouchListener(touchListener);
        backgroundImage = AppEnvironment.findView(root, R.id.background_image);
        imageContainer = AppEnvironment.findView(root, R.id.splice_prepare_image_item);
    }

    public void setContentImageFrame(View frameImageView, FrameLayout.LayoutParams layoutParams) {
        contentImage = frameImageView;
        // Clearing the container first keeps exactly one content view in it.
        imageContainer.removeAllViews();
        imageContainer.addView(frameImageView, layoutParams);
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public View getJigsawImageView() {
        return contentImage;
    }

    public JigsawData.JigsawItemData getJigsawItemData() {
        // Only JigsawSpliceFrameImageView content carries item data; any other content, or none,
        // gives null, and setJigsawItemData then does nothing.
        if (contentImage instanceof JigsawSpliceFrameImageView) {
            return ((JigsawSpliceFrameImageView) contentImage).getJigsawItemData();
        }
        return null;
    }

    public void setJigsawItemData(JigsawData.JigsawItemData itemData) {
        if (contentImage instanceof JigsawSpliceFrameImageView) {
            ((JigsawSpliceFrameImageView) contentImage).setJigsawItemData(itemData);
        }
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setHighlighted(boolean highlighted) {
        // Repeated calls with the same value return without touching visibility.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            if (this.highlighted) {
                deleteButton.setVisibility(View.INVISIBLE);
                orderButton.setVisibility(View.INVISIBLE);
                backgroundImage.setVisibility(View.INVISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                orderButton.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshOrderButton() {
        List<Uri> uriList = ImageCache.getInstance().getUris();
        // One cached URI gives a size of 1, so the handle is hidden; two or more URIs show it.
        if (CollectionTools.sizeOf(uriList) <= 1) {
            orderButton.setVisibility(View.INVISIBLE);
        } else {
            orderButton.setVisibility(View.VISIBLE);
        }
    }

    private void onItemPressed() {
        // The listener hears about the press before the pressed foreground drawable is applied.
        if (itemListener != null)
            itemListener.onPress(this);
        setForeground(getContext().getResources().getDrawable(R.drawable.prepare_item_foreground));
    }

    private void onItemMoved(float moveY) {
        if (itemListener != null)
            itemListener.onMove(this, moveY);
    }

    private void onItemReleased() {
        if (itemListener != null)
            itemListener.onRelease(this);
    }

    /**
     * Callbacks from the row: onPress, onMove and onRelease come from touches on the order handle
     * with the row as argument, and onDelete comes from the delete button. moveY is the vertical
     * step in raw pixels since the previous event.
     */
    public interface ItemListener {
        void onPress(View view);

        void onMove(View view, float moveY);

        void onRelease(View view);

        void onDelete(View view);
    }
}
