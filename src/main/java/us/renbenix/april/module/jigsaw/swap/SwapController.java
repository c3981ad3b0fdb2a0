/*
 * Runs drag-to-swap between cells of a jigsaw table. startSwap records each item's screen rect,
 * places a bitmap copy of the dragged view over that view and hides the original. Each updateSwap
 * moves the copy, keeping it inside the table, and makes the item under the finger the highlighted
 * target. endSwap either animates the copy back, or rebuilds the table from data in which the two
 * cells trade geometry, borders, masks, list positions and fitted matrices. Calls must come in
 * that order: dragItem and floatView carry the drag between them, and reset clears the drag state
 * once endSwap has run.
 */
package us.renbenix.april.module.jigsaw.swap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.jigsaw.view.ImageItemView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;
import us.renbenix.april.module.util.AnimationHelper;
import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.common.log.Logger;

/**
 * 处理JigsawTableView中View交换位置的控制器
 * floatView 被拖动的View,跟着手指移动
 * swapItem 即将交换，停在View所占的位置上
 */
public class SwapController implements SwapTarget {
    private JigsawTouchTableView tableView;
    private Context context;
    /**
     * All swappable items; the list given to the constructor is kept as it is.
     */
    private List<SwapItem> items;
    /**
     * The items other than the dragged one, refilled on each startSwap; updateSwap looks up the
     * index from findItemIndex in this list.
     */
    private List<SwapItem> otherItems;
    /**
     * On-screen rects of the items, taken when a drag starts and compared with raw touch
     * coordinates by findItemIndex.
     */
    private List<Rect> itemRects;
    /**
     * Set while a drag is in progress; startSwap refuses to begin another drag until reset clears
     * it.
     */
    private SwapItem dragItem;
    /**
     * reset does not clear this field, so the return animation's listener can still restore its
     * alpha after the rest of the drag state is gone.
     */
    private View dragView;
    /**
     * Screen bounds of the dragged view at drag start; animateBack returns the floating copy to
     * this rect's centre.
     */
    private Rect dragViewRect;
    /**
     * Bitmap copy of the dragged view that follows the finger inside the table view.
     */
    private ImageView floatView;
    /**
     * Current drop target, or null while the finger is over no other item.
     */
    private SwapItem swapItem;
    /**
     * Screen rect of the current target; once the finger leaves it, the target is dropped.
     */
    private Rect swapItemRect;
    /**
     * True only while animateBack runs; it blocks startSwap and makes isIdle return false.
     */
    private boolean animating;
    private SwapListener listener;
    private float startX;
    private float startY;
    /**
     * Raw coordinates that the next move is measured from; moveView adjusts them when it clamps a
     * step.
     */
    private float lastX;
    private float lastY;
    /**
     * Table-relative position where the floating copy is first placed.
     */
    private int offsetX;
    private int offsetY;

    public SwapController(List<SwapItem> items, JigsawTouchTableView tableView, Context context) {
        this.items = items;
        this.tableView = tableView;
        this.context = context;
        this.itemRects = new ArrayList<Rect>();
        this.otherItems = new ArrayList<SwapItem>();
    }

    /**
     * Clears the per-drag state so that a new startSwap is allowed; dragView, dragViewRect and the
     * offsets keep their values.
     */
    private void reset() {
        this.swapItem = null;
        this.swapItemRect = null;
        this.floatView = null;
        this.dragItem = null;
        this.startX = 0;
        this.startY = 0;
        this.lastX = 0;
        this.lastY = 0;
    }

    /**
     * 开始交换
     */
    @Override
    public void startSwap(SwapItem v, MotionEvent event) {
        // Ignored when the table holds one view group or none, while the return animation runs, or
        // while another drag is active.
        if(tableView.getJigsawViewGroupList().size() <= 1
                || animating
                || dragItem != null) {
            return;
        }
        if(listener != null) {
            listener.onSwapStart();
        }

        dragItem = v;
        dragView = dragItem.getView();
        otherItems.clear();
        otherItems.addAll(items);
        otherItems.remove(dragView);
        itemRects.clear();
        // Global visible rects are in screen coordinates, matching the getRawX and getRawY values
        // used for hit tests.
        for(int i=0;i<items.size();i++) {
            View view = items.get(i).getView();
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            itemRects.add(rect);
        }

        // Rect equality compares coordinates, so this drops the first stored rect whose bounds
        // equal those returned for the dragged view.
        itemRects.remove(AppEnvironment.getVisibleRect(dragView));

        showFloatView();

        //初始x,y
        startX = event.getRawX();
        startY = event.getRawY();
        // Moves are measured from the touch-down point.
        lastX = startX;
        lastY = startY;
    }

    /**
     * 显示交换时的对应图片
     */
    private void showFloatView() {
        // dragView 不可见，生成有多个viewgroup的ImageView 存在于tableView中
        Bitmap bitmap = BitmapComposer.createBitmap(dragView);
        floatView = new ImageView(context);
        floatView.setImageBitmap(bitmap);

        // The copy is added to the table at the dragged view's size.
        tableView.addView(floatView, dragView.getWidth(), dragView.getHeight());

        // 获取当前在屏幕上面的位置
        dragViewRect = new Rect();
        dragView.getGlobalVisibleRect(dragViewRect);
        Rect tableRect = new Rect();
        tableView.getGlobalVisibleRect(tableRect);

        // The difference between the two screen rects gives the dragged view's position inside the
        // table: a view top at 400 on screen in a table starting at 250 gives translationY 150.
        offsetY = dragViewRect.top - tableRect.top;
        offsetX = dragViewRect.left - tableRect.left;
        floatView.setTranslationY(offsetY);
        floatView.setTranslationX(offsetX);

        // 添加缩放效果
        AnimationHelper.animateScaleAndAlpha(floatView, 1.2f, 0.5f);

        // 不可见
        dragView.setAlpha(0f);

        // Clears any selection frame so that only the target frame set during updateSwap shows.
        tableView.getSelectedViewManager().clearSelected();
    }

    @Override
    public void setListener(SwapListener listener) {
        this.listener = listener;
    }

    /**
     * 结束交换
     * 有目标view则交换这两个view，无则回到原位
     */
    @Override
    public void endSwap(MotionEvent event) {
        // Guards against endSwap without a prior startSwap, or a second endSwap after reset.
        if (floatView == null || dragItem == null) {
            Logger.log("时序问题，没有调用swapStart就调用swapView了");
            return;
        }
        if(listener != null) {
            listener.onSwapEnd();
        }

        // With no target, the copy animates back, the selection is cleared and the table is told
        // the swap was cancelled; the copy is removed only when the animation ends.
        if (swapItem == null) {
            Logger.log("mSwapView is null, no swap");
            animateBack(event);
            tableView.getSelectedViewManager().clearSelected(true);
            tableView.onSwapCanceled();
        } else {
            // The swap is done on data: the table's current state is turned into JigsawData, the
            // two entries are exchanged, and the table is rebuilt from the result.
            int width = tableView.getTableViewWidth(), height = tableView.getTableViewHeight();
            List<JigsawItemView> itemViews = tableView.getJigsawItemViewList();

            // Positions in the table's item-view list, used to index the data list built just
            // below.
            int srcIndex = itemViews.indexOf(dragItem.getView());
            int desIndex = itemViews.indexOf(swapItem.getView());

            // 生成JigsawData，用来调换位置
            JigsawData jigsawData = JigsawDataTools.createJigsawData(tableView, width, height, ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getPrimaryMap());

            JigsawData.JigsawItemData srcJigsawData = jigsawData.getJigsawItemDataList().get(srcIndex);
            JigsawData.JigsawItemData desJigsawData = jigsawData.getJigsawItemDataList().get(desIndex);

            // The entries trade their rects and border flags, so each takes over the other's cell
            // geometry and edge status.
            RectF srcRectF = srcJigsawData.getRectF();
            // 交换rectf
            srcJigsawData.setRectF(desJigsawData.getRectF());
            desJigsawData.setRectF(srcRectF);

            // 交换边界
            boolean oldSrcLeftBorder = srcJigsawData.isLeftBorder();
            boolean oldSrcRightBorder = srcJigsawData.isRightBorder();
            boolean oldSrcTopBorder = srcJigsawData.isTopBorder();
            boolean oldSrcBottomBorder = srcJigsawData.isBottomBorder();

            boolean oldDesLeftBorder = desJigsawData.isLeftBorder();
            boolean oldDesRightBorder = desJigsawData.isRightBorder();
            boolean oldDesTopBorder = desJigsawData.isTopBorder();
            boolean oldDesBottomBorder = desJigsawData.isBottomBorder();

            srcJigsawData.setLeftBorder(oldDesLeftBorder);
            srcJigsawData.setRightBorder(oldDesRightBorder);
            srcJigsawData.setTopBorder(oldDesTopBorder);
            srcJigsawData.setBottomBorder(oldDesBottomBorder);

            desJigsawData.setLeftBorder(oldSrcLeftBorder);
            desJigsawData.setRightBorder(oldSrcRightBorder);
            desJigsawData.setTopBorder(oldSrcTopBorder);
            desJigsawData.setBottomBorder(oldSrcBottomBorder);

            // 交换maskPath
            if(srcJigsawData instanceof PhotoItemData && desJigsawData instanceof PhotoItemData) {
                PhotoItemData src = (PhotoItemData) srcJigsawData;
                PhotoItemData des = (PhotoItemData) desJigsawData;
                String srcPath = src.getMaskPath();
                String desPath = des.getMaskPath();
                des.setMaskPath(srcPath);
                src.setMaskPath(desPath);
            }

            // 交换位置
            jigsawData.getJigsawItemDataList().set(srcIndex, desJigsawData);
            jigsawData.getJigsawItemDataList().set(desIndex, srcJigsawData);

            // 按新位置的大小重新计算矩阵，当前图片移到最后图片的位置
            JigsawItemView srcView = itemViews.get(srcIndex);
            JigsawItemView desView = itemViews.get(desIndex);

            Uri uri = tableView.getCurrentUri();
            if (srcJigsawData instanceof PhotoItemData) {
                ImageItemView imageItemView = (ImageItemView) srcView;
                // The full bitmap from disk is preferred; if it is absent, the in-memory one is
                // used and the entry is marked small.
                Bitmap bitmap = ImageCache.getInstance().getDiskBitmap(((PhotoItemData) srcJigsawData).getUri());
                boolean isSmall = false;
                if(bitmap == null){
                    Logger.log("currentBitmap is null");
                    bitmap = ImageCache.getInstance().getMemoryBitmap(((PhotoItemData) srcJigsawData).getUri());
                    isSmall = true;
                }
                ((PhotoItemData) srcJigsawData).setSmall(isSmall);
                // Fits the bitmap to the destination view's size, starting from the dragged view's
                // current matrix.
                Matrix matrix = JigsawDataTools.fillMatrix(bitmap, imageItemView.getCurrentMatrix(), desView.getView().getWidth(), desView.getView().getHeight());
                ((PhotoItemData) srcJigsawData).setMatrix(matrix);
                // The entry showing the table's current image is moved to getLastImageIndex in the
                // list.
                if (((PhotoItemData) srcJigsawData).getUri().equals(uri)) {
                    jigsawData.getJigsawItemDataList().remove(srcJigsawData);
                    jigsawData.getJigsawItemDataList().add(tableView.getLastImageIndex(), srcJigsawData);
                }
            }

            if (desJigsawData instanceof PhotoItemData) {
                ImageItemView imageItemView = (ImageItemView) desView;
                Bitmap bitmap = ImageCache.getInstance().getDiskBitmap(((PhotoItemData) desJigsawData).getUri());
                boolean isSmall = false;
                if (bitmap == null) {
                    Logger.log("currentBitmap is null");
                    bitmap = ImageCache.getInstance().getMemoryBitmap(((PhotoItemData) desJigsawData).getUri());
                    isSmall = true;
                }
                ((PhotoItemData) desJigsawData).setSmall(isSmall);
                // Same for the target entry, fitted to the dragged view's size.
                Matrix matrix = JigsawDataTools.fillMatrix(bitmap, imageItemView.getCurrentMatrix(), srcView.getView().getWidth(), srcView.getView().getHeight());
                ((PhotoItemData) desJigsawData).setMatrix(matrix);
                if (((PhotoItemData) desJigsawData).getUri().equals(uri)) {
                    jigsawData.getJigsawItemDataList().remove(desJigsawData);
                    jigsawData.getJigsawItemDataList().add(tableView.getLastImageIndex(), desJigsawData);
                }
            }

            // The table is rebuilt from the edited data with a fresh view maker, and the copy is
            // removed at once, with no return animation.
            tableView.updateJigsawData(jigsawData, JigsawItemViewMaker.create(context, width, height));
            tableView.removeView(floatView);
        }
        // reset runs on both paths, including while animateBack is still running.
        reset();
    }

    /**
     * 浮动View回到原有位置
     */
    protected void animateBack(MotionEvent event) {
        // The target translation is the current translation plus the gap between the original
        // centre and the copy's centre on screen: a centre at 500 returning to 320 lowers
        // translationX by 180. Scale and alpha run back from 1.2 and 0.5, the values passed in
        // showFloatView, to 1 over 300 ms.
        animating = true;

        float[] centerPoint = AppEnvironment.getCenterOnScreen(floatView);
        float centerX = centerPoint[0];
        float centerY = centerPoint[1];

        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(floatView, "translationX", floatView.getTranslationX() + dragViewRect.centerX() - centerX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(floatView, "translationY", floatView.getTranslationY() + dragViewRect.centerY() - centerY);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatView, "alpha", 0.5f, 1.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(floatView, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(floatView, "scaleY", 1.2f, 1.0f);

        // reset nulls floatView right after this method returns, so the listener keeps its own
        // reference.
        final ImageView view = floatView;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationXAnimator, translationYAnimator, alphaAnimator, scaleXAnimator, scaleYAnimator);
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the dragged view is shown again and the copy is
                // removed.
                animating = false;
                dragView.setAlpha(1f);
                tableView.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel only the flag is cleared.
                animating = false;
            }
        });
        set.start();
    }

    @Override
    public SwapItem getDragItem() {
        return dragItem;
    }

    /**
     * 移动交换时的对应表格
     */
    @Override
    public void updateSwap(MotionEvent event) {
        // Moves the copy by the change since lastX and lastY, then updates the target. A target
        // whose rect no longer holds the finger is dropped. When there is no target, the item
        // under the finger, if any, becomes the target and gets the selection frame.
        float currX = event.getRawX();
        float currY = event.getRawY();
        float dx = currX - lastX;
        float dy = currY - lastY;

        moveView(dx, dy, currX, currY);

        if (swapItemRect != null && !swapItemRect.contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) {
            swapItem = null;
            tableView.getSelectedViewManager().clearSelected();        // 原目标移除选中框
        }

        if (swapItem == null) {
            int index = findItemIndex(event);
            if (index == -1) {
                return;
            }
            SwapItem target = otherItems.get(index);
            // The dragged item may not become its own target.
            if (target != dragItem) {
                swapItem = target;
                swapItemRect = itemRects.get(index);
                tableView.getSelectedViewManager().clearSelected(false);        // 添加新的目标选中框
                tableView.getSelectedViewManager().setSelected((JigsawScrollableView) swapItem.getView(), swapItem.getJigsawItemData());
            }
        }
    }

    /**
     * 移动对应的表格
     */
    public void moveView(float dx, float dy, float rawX, float rawY) {
        // Clamps each step so the copy's centre stays within the table's on-screen bounds. When a
        // step is clamped, lastX becomes rawX minus the applied step: centre 1070, right edge 1080
        // and dx 30 give dx 10 and lastX = rawX - 10.
        if(floatView != null) {
            float[] centerPoint = AppEnvironment.getCenterOnScreen(floatView);
            float centerX = centerPoint[0];
            float centerY = centerPoint[1];

            Logger.log("moveView, centerX=%f, centerY=%f", centerX, centerY);

            int location[] = new int[2];
            tableView.getLocationOnScreen(location);

            // The bounds add getTableViewWidth and getTableViewHeight to the table's screen
            // position.
            float leftX = location[0];
            float rightX = location[0] + tableView.getTableViewWidth();
            float topY = location[1];
            float bottomY = location[1] + tableView.getTableViewHeight();
            if (centerX + dx > rightX) {
                dx = rightX - centerX;
                lastX = rawX - dx;
            } else if (centerX + dx < leftX) {
                dx = leftX - centerX;
                lastX = rawX - dx;
            } else {
                lastX = rawX;
            }

            if (centerY + dy > bottomY) {
                dy = bottomY - centerY;
                lastY = rawY - dy;
            } else if (centerY + dy < topY) {
                dy = topY - centerY;
                lastY = rawY - dy;
            } else {
                lastY = rawY;
            }

            floatView.setTranslationX(floatView.getTranslationX() + dx);
            floatView.setTranslationY(floatView.getTranslationY() + dy);
        } else {
            Logger.log("时序问题，没有调用swapStart就调用move了");
        }
    }

    /**
     * 确定交换的view的index
     */
    protected int findItemIndex(MotionEvent event) {
        // Returns the index of the first rect holding the rounded raw point, or -1 if none does;
        // with overlapping rects the earlier one wins.
        for (int i = 0; i < itemRects.size(); i++) {
            if (itemRects.get(i).contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) {
                return i;
            }
        }
        return  -1;
    }

    /**
     * 正在交换时，不允许再操作其他东西
     */
    @Override
    public boolean isIdle() {
        // Only the return animation counts as busy; an active drag still reports idle.
        return !animating;
    }
}
