/*
 * Lets the user arrange a vertical stack of photos (a splice layout) before the editor opens:
 * delete, reorder by dragging, resize shared edges, change the aspect ratio, mirror, turn or
 * rotate one photo, or replace it. The state lives in three lists kept in the same order: the
 * items of jigsawData, frameInfos (pixel rects indexed by each frame's order index) and the
 * children of frameContainer. The last one is brought back into line only by relayoutFrames after
 * a drag. DragOrderController and SwapAnimator handle reordering, ReplaceController handles
 * replace mode, and maskView swallows touches while animations run. The next button writes each
 * frame's rect and matrix into the data and opens the editor with a copy scaled to screen size.
 */
package us.renbenix.april.module.edit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.common.AnimationEndListener;
import us.renbenix.april.appbase.geometry.AnimatorTools;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.geometry.ViewAnimTools;
import us.renbenix.april.appbase.glide.BitmapListener;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.AppGlobals;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.edit.view.widget.FixLinearLayout;
import us.renbenix.april.module.edit.view.widget.FrameFixLinearLayout;
import us.renbenix.april.module.edit.view.widget.ReplaceLayout;
import us.renbenix.april.module.gallery.data.model.GalleryItem;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.SpliceRatioType;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.SplicePhotoItemData;
import us.renbenix.april.module.jigsaw.operation.FrameOperable;
import us.renbenix.april.module.jigsaw.tableview.DisableScrollScrollView;
import us.renbenix.april.module.jigsaw.view.ImageItemView;
import us.renbenix.april.module.jigsaw.view.JigsawSpliceFrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawSplicePrepareFrameImageView;
import us.renbenix.april.module.util.BitmapComposer;

/**
 * BaseScreen calls inflateView to build the views and load the default data, then onParamsChanged
 * when this screen comes back with new params, which rebuilds every frame from jigsawData.
 */
public class JigsawSplicePrepareFragment extends BaseScreen {

    /**
     * Locked while a frame is selected or dragged. In replace mode it is also scaled and
     * translated to sit inside the picker's preview area.
     */
    private DisableScrollScrollView scrollView;
    private Toolbar toolbar;
    /**
     * Holds one JigsawSplicePrepareFrameImageView per item in display order. It reports edge drags
     * through its ResizeListener and draws the selection rectangle set by updateSelectionRect.
     */
    private FrameFixLinearLayout frameContainer;
    /**
     * The visible area around the scroll view. When scrollView is shorter than it, the content is
     * centred, and removal and drag code add half the height difference.
     */
    private FrameLayout visualFrame;
    private View nextButton;

    private View rootView;

    private View menuFocused;
    private View menuUnfocused;

    /**
     * Full-screen overlay whose touch listener consumes every event. It is shown before an
     * animation or rebuild and hidden when that finishes.
     */
    private View maskView;

    /**
     * Null when no frame is selected. Mirror, turn and rotate do nothing then, and
     * getSelectedIndex falls back to 0.
     */
    private JigsawSplicePrepareFrameImageView selectedFrame;

    /**
     * Element i belongs to data item i. During a drag this list is reordered at once, but the
     * container children keep their old order until relayoutFrames runs.
     */
    private List<FrameInfo> frameInfos = new ArrayList<>();

    /**
     * Duration in milliseconds shared by the removal, drop, swap and replace-mode animations.
     */
    private final long animDuration = 350;

    private DragOrderController orderController;
    private SwapAnimator swapAnimator;

    /**
     * Floating snapshot of the dragged frame. It follows the finger through its translationY and
     * stays GONE outside a drag.
     */
    private View dragTempFrame;
    private ImageView dragTempImage;

    private View selectedRatioView = null;
    private SpliceRatioType ratioType = SpliceRatioType.Orig;
    private JigsawData jigsawData;
    private JigsawItemViewMaker itemViewMaker;
    /**
     * Rect of the drag snapshot in scroll-view visual coordinates. computeFrameParams sets it and
     * onDragMove offsets it by each move delta.
     */
    private RectF dragRect = new RectF();
    private ReplaceLayout replaceLayout;
    private ReplaceController replaceController;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams screenParams) {
        // initViews must run before loadJigsawData, because populateFrames uses frameContainer and
        // the ratio buttons found there.
        rootView = inflater.inflate(R.layout.splice_prepare_layout, container, false);
        initViews();
        loadJigsawData();
        return rootView;
    }

    private void initViews() {
        rootView.setBackgroundColor(Color.WHITE);

        // The next button and the toolbar navigation share one listener, which tells them apart by
        // view id.
        nextButton = AppEnvironment.findView(rootView, R.id.splice_prepare_next);
        nextButton.setOnClickListener(navClickListener);

        toolbar = AppEnvironment.findView(rootView, R.id.splice_prepare_toolbar);
        toolbar.setNavigationOnClickListener(navClickListener);

        frameContainer = AppEnvironment.findView(rootView, R.id.splice_prepare_container);
        // Each callback passes the container's edge delta on to the photo view inside the frame,
        // so the image edge moves with the frame edge. The selection rectangle is then redrawn
        // around the new bounds.
        frameContainer.setOnScrollListener(new FixLinearLayout.ResizeListener() {
            @Override
            public void onChildMoved(View view, int deltaSize) {
                if (view instanceof JigsawSplicePrepareFrameImageView) {
                    ImageItemView imageItemView = (ImageItemView) ((JigsawSplicePrepareFrameImageView) view).getJigsawImageView();
                    imageItemView.moveBottomEdge(deltaSize);
                }
                updateSelectionRect();
            }

            @Override
            public void onNextChildMoved(View view, int deltaSize) {
                if (view instanceof JigsawSplicePrepareFrameImageView) {
                    ImageItemView imageItemView = (ImageItemView) ((JigsawSplicePrepareFrameImageView) view).getJigsawImageView();
                    imageItemView.moveTopEdge(deltaSize);
                }
                updateSelectionRect();
            }

            @Override
            public void onLeftChildResized(View view, int deltaSize) {
                if (view instanceof JigsawSplicePrepareFrameImageView) {
                    ImageItemView imageItemView = (ImageItemView) ((JigsawSplicePrepareFrameImageView) view).getJigsawImageView();
                    imageItemView.moveRightEdge(deltaSize);
                }
                updateSelectionRect();
            }

            @Override
            public void onRightChildResized(View view, int deltaSize) {
                if (view instanceof JigsawSplicePrepareFrameImageView) {
                    ImageItemView imageItemView = (ImageItemView) ((JigsawSplicePrepareFrameImageView) view).getJigsawImageView();
                    imageItemView.moveLeftEdge(deltaSize);
                }
                updateSelectionRect();
            }

            @Override
            public void onResizeEnd(View view) {
                if (view instanceof JigsawSplicePrepareFrameImageView) {
                    JigsawSplicePrepareFrameImageView imageView = (JigsawSplicePrepareFrameImageView) view;
                    ImageItemView imageItemView = (ImageItemView) imageView.getJigsawImageView();
                    imageItemView.onDragEnd();
                    // Once the resize ends, the frame's pixel rect is read back from the view. Its
                    // height is turned into data units as dataHeight * pixelHeight / canvasHeight:
                    // with data height 3000, canvas height 1500 and a 500 px frame, the item
                    // height becomes 1000.
                    FrameInfo frameInfo = frameInfos.get(imageView.getOrderIndex());
                    frameInfo.syncRectWithView();
                    ((SplicePhotoItemData) jigsawData.getJigsawItemDataList().get(imageView.getOrderIndex()))
                            .setItemHeight(jigsawData.getHeight() * frameInfo.frameRect.height() / frameInfo.canvasHeight);
                }
                updateSelectionRect();
            }
        });

        scrollView = AppEnvironment.findView(rootView, R.id.splice_prepare_scrollview);
        visualFrame = AppEnvironment.findView(rootView, R.id.visual_frame);

        menuFocused = AppEnvironment.findView(rootView, R.id.splice_prepare_menu_focused);
        // Each child of the focused menu is an action button that is dispatched by id in
        // menuFocusedClickListener.
        for (int i = 0; i < ((ViewGroup) (menuFocused)).getChildCount(); i++) {
            View v = ((ViewGroup) (menuFocused)).getChildAt(i);
            v.setOnClickListener(menuFocusedClickListener);
        }

        menuUnfocused = AppEnvironment.findView(rootView, R.id.splice_prepare_menu_unfocused);
        // The unfocused menu children are the ratio buttons. Each one's tag must hold the name of
        // a SpliceRatioType constant.
        for (int i = 0; i < ((ViewGroup) (menuUnfocused)).getChildCount(); i++) {
            View v = ((ViewGroup) (menuUnfocused)).getChildAt(i);
            v.setOnClickListener(ratioClickListener);
        }

        maskView = AppEnvironment.findView(rootView, R.id.prepare_mask);
        maskView.setOnTouchListener(maskTouchListener);

        // Both helpers are created after rootView and scrollView are found, because
        // DragOrderController reads a dimension from rootView and registers a scroll listener on
        // scrollView.
        orderController = new DragOrderController();
        swapAnimator = new SwapAnimator();

        dragTempFrame = AppEnvironment.findView(rootView, R.id.drag_temp_frame);
        dragTempFrame.setVisibility(View.GONE);

        dragTempImage = AppEnvironment.findView(rootView, R.id.drag_temp_image);

        replaceLayout = AppEnvironment.findView(rootView, R.id.splice_prepare_replace_layout);
        replaceLayout.setOnReplaceListener(replaceListener);

        // ReplaceController looks up the bars and the fake animation image in its constructor, so
        // it is created after inflation.
        replaceController = new ReplaceController();
        replaceLayout.initPages();
        replaceLayout.setCurrentPage(0);
    }

    private void loadJigsawData() {
        // Works on a clone of the Orig splice data. Canvas sizes come back as [width, height].
        JigsawData data = JigsawDataTools.createSpliceData(SpliceRatioType.Orig).clone();
        int[] canvasSize = BitmapComposer.computeCanvasSize(data);
        JigsawItemViewMaker itemViewMaker = JigsawItemViewMaker.create(rootView.getContext(), canvasSize[0], canvasSize[1]);
        // The photo matrices are fitted to the canvas before populateFrames builds views from
        // them.
        JigsawDataTools.fitPhotoMatrices(data, canvasSize[0], canvasSize[1], false);
        populateFrames(data, itemViewMaker, SpliceRatioType.Orig, canvasSize[0], canvasSize[1]);
    }

    @Override
    public boolean isInterceptingBack() {
        // While replacing, back cancels the replacement and consumes the event, so the screen
        // stays open.
        if (replacing) {
            replacing = false;
            replaceController.cancelReplace();
            return true;
        }
        return super.isInterceptingBack();
    }

    @Override
    public void onAfterShow() {
        super.onAfterShow();
        // goToEdit hides rootView before opening the editor; it is shown again here when this
        // screen reappears.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onParamsChanged(ScreenParams params) {
        // Brings the data back in line with the cache's URI list, pairing URI i with item i. Items
        // whose URI changed get the new URI and a matrix fitted to their pixel rect. The list must
        // have at least as many items as there are URIs.
        int[] canvasSize = BitmapComposer.computeCanvasSize(jigsawData);
        List<Uri> uris = ImageCache.getInstance().getUris();
        for (int i = 0; i < uris.size(); i++) {
            PhotoItemData itemData = (PhotoItemData) jigsawData.getJigsawItemDataList().get(i);
            if (!uris.get(i).equals(itemData.getUri())) {
                itemData.setUri(uris.get(i));
                Matrix matrix = new Matrix();
                Rect targetRect = JigsawDataTools.toRect(canvasSize[0], canvasSize[1], itemData.getRectF());
                // The disk bitmap is tried first, then the memory bitmap.
                Bitmap image = ImageCache.getInstance().getDiskBitmap(itemData.getUri());
                if (image == null) {
                    image = ImageCache.getInstance().getMemoryBitmap(itemData.getUri());
                }
                JigsawDataTools.fitBitmapToView(targetRect.width(), targetRect.height(), image, matrix);
                itemData.setMatrix(matrix);
            }
        }

        // Rebuilds all views for the current ratio with a fresh item view maker for this canvas
        // size.
        JigsawItemViewMaker itemViewMaker = JigsawItemViewMaker.create(rootView.getContext(), canvasSize[0], canvasSize[1]);
        populateFrames(jigsawData, itemViewMaker, ratioType, canvasSize[0], canvasSize[1]);
    }

    public void populateFrames(JigsawData jigsawData, JigsawItemViewMaker itemViewMaker, SpliceRatioType ratioType, int canvasWidth, int canvasHeight) {
        this.jigsawData = jigsawData;
        this.itemViewMaker = itemViewMaker;

        // Both lists are cleared so the rebuild starts with no stale frames.
        frameInfos.clear();

        frameContainer.removeAllViews();
        List<JigsawData.JigsawItemData> jigsawItemDataList = jigsawData.getJigsawItemDataList();
        for (int i = 0; i < jigsawItemDataList.size(); i++) {
            // The placeholder params are passed to createSpliceView, and their height is then used
            // as the row height, so the row is as tall as the item view maker leaves them.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
            JigsawSplicePrepareFrameImageView frameImage = createFrameView(jigsawItemDataList.get(i), itemViewMaker, params, i);
            frameImage.setItemListener(frameImageListener);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, params.height);
            frameContainer.addView(frameImage, linearParams);

            // FrameInfo turns the item's relative rect into canvas pixels.
            frameInfos.add(new FrameInfo(frameImage, canvasWidth, canvasHeight, jigsawItemDataList.get(i).getRectF()));
        }

        // Stored before updateRatioHighlight, which reads this field.
        this.ratioType = ratioType;
        updateRatioHighlight();
    }

    private void updateSelectionRect() {
        if (selectedFrame == null) {
            frameContainer.setFrameEnable(false);
        } else {
            // Covers the selected frame's vertical span and its width minus two icon widths, the
            // space used by the side buttons.
            Rect rect = new Rect(0,
                    selectedFrame.getTop(),
                    selectedFrame.getWidth() - AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.splice_prepare_icon_width) * 2,
                    selectedFrame.getBottom());
            // The rect grows by a quarter of the selected-frame size on each side, moves up and
            // left by half the layout size, then right by one icon width. For example, with a 40
            // px icon on a 400 px frame, the width 0..320 becomes 40..360 before the inset.
            int frameSpace = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.frame_selected_view_size) / 2;
            int layoutOffset = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.layout_selected_view_size) / 2;
            rect.inset(-frameSpace / 2, -frameSpace / 2);
            rect.offset(-layoutOffset, -layoutOffset);
            rect.offset(AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.splice_prepare_icon_width), 0);
            // Edge flags are only set for Orig and only on edges shared with a neighbour. The
            // first frame gets the fourth flag, the last gets the second, and middle frames get
            // both. A single frame and fixed ratios get none.
            if (ratioType == SpliceRatioType.Orig) {
                int childCount = frameInfos.size();
                if (childCount == 1) {
                    frameContainer.setRect(rect, false, false, false, false, 0);
                } else {
                    if (selectedFrame.getOrderIndex() == 0) {
                        frameContainer.setRect(rect, false, false, false, true, 0);
                    } else if (selectedFrame.getOrderIndex() == childCount - 1) {
                        frameContainer.setRect(rect, false, true, false, false, 0);
                    } else {
                        frameContainer.setRect(rect, false, true, false, true, 0);
                    }
                }
            } else {
                frameContainer.setRect(rect, false, false, false, false, 0);
            }
            frameContainer.setFrameEnable(true);
        }
    }

    private JigsawSplicePrepareFrameImageView createFrameView(JigsawData.JigsawItemData itemData, JigsawItemViewMaker itemViewMaker,
                                                              FrameLayout.LayoutParams params,
                                                              int index) {
        // Taps on the inner photo view go to frameClickListener, which selects or deselects the
        // frame.
        View imageView = itemViewMaker.createSpliceView((SplicePhotoItemData) itemData, params);
        imageView.setOnClickListener(frameClickListener);

        // The wrapper carries the order index and reports delete and drag through the ItemListener
        // set in populateFrames. refreshOrderButton is called after the index is set.
        JigsawSplicePrepareFrameImageView fakeImageView = new JigsawSplicePrepareFrameImageView(rootView.getContext());
        fakeImageView.setContentImageFrame(imageView, params);
        fakeImageView.setOrderIndex(index);
        fakeImageView.refreshOrderButton();
        return fakeImageView;
    }

    private void setScrollLocked(boolean lock) {
        scrollView.setIsLockScroll(lock);
    }

    /**
     * Linear scan matching the inner photo view. Returns null when the view belongs to no current
     * frame.
     */
    private JigsawSplicePrepareFrameImageView findFrameByImage(JigsawSpliceFrameImageView baseImageView) {
        for (FrameInfo frameInfo : frameInfos) {
            if (frameInfo.frameView.getJigsawImageView() == baseImageView) {
                return frameInfo.frameView;
            }
        }
        return null;
    }

    private void clearSelection() {
        // Does nothing when there is no selection. The menus go back first, and the selection rect
        // is then redrawn with frame handles off.
        if (selectedFrame != null) {
            switchMenus(false);
            selectedFrame = null;
            setScrollLocked(false);
            updateSelectionRect();
        }
    }

    private void setMaskVisible(boolean visible) {
        if (visible) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.INVISIBLE);
        }
    }

    private void animateFrameRemoval(final View frameView) {
        // The selection is cleared first so the handles do not stay on a vanishing frame. The mask
        // blocks input until removeFrame hides it or the screen closes.
        clearSelection();
        setMaskVisible(true);

        List<Animator> animators = new ArrayList<>();
        final List<View> movedViews = new ArrayList<>();

        // 设置变化的锚点
        if (frameContainer.getChildCount() > 1) {
            // With other frames left, the frame collapses toward its own top while the frames
            // below slide up by its height into the gap. A lone frame shrinks toward its centre.
            frameView.setPivotY(0);
        } else {
            frameView.setPivotY(frameView.getHeight() * 0.5f);
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameView, "ScaleY",
                1f, 0);
        final AnimatorSet animatorSet = new AnimatorSet();
        animators.add(objectAnimator);

        // Read before anything changes. Used for the slide list and passed on to removeFrameAt.
        final int removeIndex = ((JigsawSplicePrepareFrameImageView) frameView).getOrderIndex();
        if (removeIndex != frameInfos.size() - 1) {
            for (int i = removeIndex + 1; i < frameInfos.size(); i++) {
                View underView = frameInfos.get(i).frameView;
                // Slides are relative to the current translation, so each frame below ends exactly
                // one removed-frame height higher.
                ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(underView, "TranslationY",
                        underView.getTranslationY(), underView.getTranslationY() - frameView.getHeight());
                animators.add(slideAnimator);
                movedViews.add(underView);
            }
        }
        animatorSet.setDuration(animDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrollThenRemove(frameView, movedViews, removeIndex);
            }
        });

        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * 执行删除之后的上滑动画
     */
    private void scrollThenRemove(final View frameView, final List<View> movedViews, final int removeIndex) {
        // With one frame left, removeFrame closes the screen and never reads the null list and
        // view.
        if (frameContainer.getChildCount() == 1) {
            removeFrame(null, null, 0);
        } else if (scrollView.getHeight() < visualFrame.getHeight()) {
            // 整体居中
            float offset = frameView.getHeight() * 0.5f;
            ObjectAnimator scrollAnimator = ObjectAnimator.ofFloat(scrollView,
                    "TranslationY",
                    0, offset);
            scrollAnimator.setDuration(animDuration);
            scrollAnimator.setInterpolator(new DecelerateInterpolator());
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollView.setTranslationY(0f);
                    removeFrame(movedViews, frameView, removeIndex);
                }
            });
            scrollAnimator.start();
        } else {
            // visualHeight is the content height after removal. scrollOffset is how much content
            // would stay below the viewport after removal. For example, container 3000, viewport
            // 1000, scrollY 1800 and frame 500 give -300, so the scroll must move back 300.
            int visualHeight = frameContainer.getHeight() - frameView.getHeight();
            int scrollOffset = frameContainer.getHeight() - scrollView.getHeight() - scrollView.getScrollY() - frameView.getHeight();
            List<Animator> animatorList = new ArrayList<>();
            // 整体上移
            if (visualHeight < scrollView.getHeight()) {
                // If the remaining content fits in the viewport, it is shifted down by half the
                // spare space to match the centred layout that follows.
                float offset = scrollView.getHeight() * 0.5f - visualHeight * 0.5f;
                ObjectAnimator scrollAnimator = ObjectAnimator.ofFloat(scrollView,
                        "TranslationY",
                        0, offset);
                animatorList.add(scrollAnimator);
            }
            // 调整滚动位置
            if (scrollOffset < 0) {
                int targetScrollY = 0;
                // The target stays 0 when the remaining content fits. Otherwise, as in the example
                // above, scrollY 1800 plus -300 gives 1500.
                if (visualHeight > scrollView.getHeight()) {
                    targetScrollY = scrollView.getScrollY() + scrollOffset;
                }
                ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(scrollView,
                        "ScrollY",
                        scrollView.getScrollY(), targetScrollY);
                animatorList.add(scrollAnimator);
            }

            if (animatorList.size() > 0) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(animDuration);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scrollView.setTranslationY(0f);
                        removeFrame(movedViews, frameView, removeIndex);
                    }
                });

                animatorSet.playTogether(animatorList);
                animatorSet.start();
            } else {
                // Nothing to animate, so the removal happens at once.
                removeFrame(movedViews, frameView, removeIndex);
            }
        }
    }

    private void removeFrame(final List<View> movedViews, final View frameView, int removeIndex) {
        // Deleting the only frame shows a toast, drops its image from the cache and closes the
        // screen.
        if (frameContainer.getChildCount() == 1) {
            Toast.makeText(rootView.getContext(), rootView.getContext().getString(R.string.splice_prepare_delete_all), Toast.LENGTH_SHORT).show();
            Uri currentImageUri = ((PhotoItemData) jigsawData.getJigsawItemDataList().get(0)).getUri();
            ImageCache.getInstance().remove(currentImageUri);
            goBack();
        } else {
            // Slide translations are cleared before the view is removed, since the layout then
            // moves the frames below into place.
            for (View underView : movedViews) {
                underView.setTranslationY(0);
            }
            frameContainer.removeView(frameView);
            // removeFrameAt updates frameInfos and the data, and refreshFrameOrder then refreshes
            // each frame's order button.
            removeFrameAt(removeIndex);
            refreshFrameOrder();

            setMaskVisible(false);
        }
    }

    private void refreshFrameOrder() {
        int childCount = frameContainer.getChildCount();
        if (childCount > 0) {
            // Only frame wrappers are refreshed; other child types are skipped.
            for (int i = 0; i < childCount; i++) {
                View container = frameContainer.getChildAt(i);
                if (container instanceof JigsawSplicePrepareFrameImageView) {
                    JigsawSplicePrepareFrameImageView frameView = (JigsawSplicePrepareFrameImageView) container;
                    frameView.refreshOrderButton();
                }
            }
        }
    }

    private void beginFrameDrag(View view) {
        clearSelection();
        setMaskVisible(true);

        // Scrolling is locked so finger moves drive the drag. The snapshot is taken before
        // startDrag, which reads the frame's slot rect.
        setScrollLocked(true);
        updateDragTempImage(view);
        orderController.startDrag((JigsawSplicePrepareFrameImageView) view);
    }

    private void onFrameDrag(View view, float offset) {
        JigsawSplicePrepareFrameImageView layoutFrame = (JigsawSplicePrepareFrameImageView) view;
        // offsetY is an incremental delta that onDragMove adds to the snapshot's translation.
        orderController.onDragMove(layoutFrame, offset);
    }

    private void endFrameDrag(final View frameView) {
        setScrollLocked(false);

        JigsawSplicePrepareFrameImageView fakeView = (JigsawSplicePrepareFrameImageView) frameView;
        // Swaps have already updated the dragged frame's order index, so this FrameInfo is its
        // final slot.
        FrameInfo frameInfo = frameInfos.get(fakeView.getOrderIndex());
        Rect frameRect = frameInfo.frameRect;
        RectF visualRect = scrollView.toContentRectF(dragRect);
        // Moves the snapshot so its centre meets the slot's centre in content coordinates: slot
        // centre 900 and snapshot centre 850 slide it 50 px down.
        int deltaY = Math.round(frameRect.centerY() - visualRect.centerY());
        ObjectAnimator translation = ObjectAnimator.ofFloat(dragTempFrame,
                "TranslationY",
                dragTempFrame.getTranslationY(), deltaY + dragTempFrame.getTranslationY());
        translation.setDuration(animDuration);
        translation.setInterpolator(new DecelerateInterpolator());
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((FrameLayout) frameView).setForeground(null);
                dragTempFrame.setTranslationY(0f);
                dragTempFrame.setVisibility(View.GONE);

                // Children are re-added in frameInfos order with translations reset, then the
                // image cache is rewritten in the new data order.
                relayoutFrames();
                syncPhotoList();
                setMaskVisible(false);
            }
        });
        translation.start();

        // Auto-scroll stops as soon as the finger lifts, not when the drop animation ends.
        orderController.stopAutoScroll();
    }

    private void updateDragTempImage(View view) {
        // The snapshot is a captured bitmap of the frame, placed over the frame's on-screen rect.
        Bitmap imageBitmap = BitmapComposer.captureView(view);

        dragTempImage.setImageBitmap(imageBitmap);
        dragTempFrame.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams layoutParams = computeFrameParams((JigsawSplicePrepareFrameImageView) view);
        dragTempFrame.setLayoutParams(layoutParams);
    }

    /**
     * aIndex is the upper of two adjacent slots. The upper frame moves down by the lower frame's
     * height, and the lower one moves up by the upper one's height. For example, A at 0..400 and B
     * at 400..700 end as B at 0..300 and A at 300..700.
     */
    private void swapFrames(int aIndex, int bIndex, int dragIndex) {
        FrameInfo frameInfoA = frameInfos.get(aIndex);
        FrameInfo frameInfoB = frameInfos.get(bIndex);

        int offsetA = frameInfoB.frameRect.height();
        int offsetB = -frameInfoA.frameRect.height();

        frameInfoA.frameRect.offset(0, offsetA);
        frameInfoA.frameView.setOrderIndex(bIndex);

        frameInfoB.frameRect.offset(0, offsetB);
        frameInfoB.frameView.setOrderIndex(aIndex);

        // For adjacent indexes, removing B and inserting it at A's index swaps the two entries.
        frameInfos.remove(bIndex);
        frameInfos.add(aIndex, frameInfoB);

        // The drag controller's index follows the dragged frame to its new slot and reloads its
        // neighbours.
        if (aIndex == dragIndex) {
            orderController.setFrameIndex(bIndex);
        } else if (bIndex == dragIndex) {
            orderController.setFrameIndex(aIndex);
        }

        // Views move only by translation here. The data list gets the same swap through
        // swapFrameData.
        swapAnimator.animateSwap(frameInfoA.frameView, offsetA, frameInfoB.frameView, offsetB);
        swapFrameData(aIndex, bIndex);
    }

    private void changeRatio(SpliceRatioType spliceRatioType, View v) {
        // Picking the ratio already shown does nothing.
        if (ratioType != spliceRatioType) {
            setMaskVisible(true);

            ratioType = spliceRatioType;

            // 改变Data数据
            jigsawData = JigsawDataTools.resizeSpliceData(jigsawData, ratioType);
            int[] canvasSize = BitmapComposer.computeCanvasSize(jigsawData);
            JigsawItemViewMaker itemViewMaker = JigsawItemViewMaker.create(rootView.getContext(), canvasSize[0], canvasSize[1]);

            // Old matrices are cleared and refitted so every photo fills its reshaped rect before
            // the frames are rebuilt.
            JigsawDataTools.clearPhotoMatrices(jigsawData);
            JigsawDataTools.fitPhotoMatrices(jigsawData, canvasSize[0], canvasSize[1], false);
            populateFrames(jigsawData, itemViewMaker, ratioType, canvasSize[0], canvasSize[1]);
            updateRatioHighlight();

            setMaskVisible(false);
        }
    }

    private void updateRatioHighlight() {
        if (selectedRatioView != null) {
            // Clears the previous button's background before highlighting the new one.
            selectedRatioView.setBackgroundResource(0);
        }

        View ratioView = findRatioView(ratioType);
        ratioView.setBackgroundResource(R.drawable.splice_prepare_tapped);
        // This flag is true only for Orig, the one ratio where updateSelectionRect also sets edge
        // flags.
        frameContainer.setScrollEnable(ratioType == SpliceRatioType.Orig);

        selectedRatioView = ratioView;
    }

    private View findRatioView(SpliceRatioType spliceRatioType) {
        switch (spliceRatioType) {
            case Orig:
                return AppEnvironment.findView(rootView, R.id.ratio_orig);
            case Ratio_16_9:
                return AppEnvironment.findView(rootView, R.id.ratio_16_9);
            case Ratio_4_3:
                return AppEnvironment.findView(rootView, R.id.ratio_4_3);
            case Ratio_1_1:
                return AppEnvironment.findView(rootView, R.id.ratio_1_1);
            // Any type without a button of its own highlights the Orig button.
            default:
                return AppEnvironment.findView(rootView, R.id.ratio_orig);
        }
    }

    private void switchMenus(final boolean selectionActive) {
        // Each call slides one menu in and the other out. animationListener hides the mask when
        // the animations end.
        if (selectionActive) {
            // 切换为选中菜单
            ViewAnimTools.slideIn(rootView.getContext(), menuFocused, animationListener);
            ViewAnimTools.slideOut(rootView.getContext(), menuUnfocused, animationListener);
        } else {
            // 切换为非选中菜单
            ViewAnimTools.slideIn(rootView.getContext(), menuUnfocused, animationListener);
            ViewAnimTools.slideOut(rootView.getContext(), menuFocused, animationListener);
        }
    }

    private void syncPhotoList() {
        // Each URI is paired with its disk bitmap before the cache is cleared, then re-added in
        // data order so the cache order follows the frames.
        List<PhotoSnapshot> snapshots = new ArrayList<>();
        for (JigsawData.JigsawItemData jigsawItemData : jigsawData.getJigsawItemDataList()) {
            Uri uri = ((PhotoItemData) jigsawItemData).getUri();
            PhotoSnapshot photoSnapshot = new PhotoSnapshot(uri, ImageCache.getInstance().getDiskBitmap(uri));
            snapshots.add(photoSnapshot);
        }

        ImageCache.getInstance().clearQuietly();

        for (PhotoSnapshot photoSnapshot : snapshots) {
            ImageCache.getInstance().addData(photoSnapshot);
        }
    }

    /**
     * 按照当前顺序重新添加扇幅视图
     */
    private void relayoutFrames() {
        // Frames are re-added in frameInfos order with translation reset, because swap animations
        // left them displaced from their layout positions.
        frameContainer.removeAllViews();
        for (FrameInfo frameInfo : frameInfos) {
            JigsawSplicePrepareFrameImageView layoutFrame = frameInfo.frameView;
            layoutFrame.setTranslationY(0);
            frameContainer.addView(layoutFrame);
        }
    }

    private FrameLayout.LayoutParams computeFrameParams(JigsawSplicePrepareFrameImageView view) {
        // The offset and negative inset widen the slot by one icon width on each side to the full
        // wrapper width. For example, 0..320 becomes 40..360 and then 0..400.
        Rect frameRect = new Rect(frameInfos.get(view.getOrderIndex()).frameRect);
        int iconWidth = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.splice_prepare_icon_width);
        frameRect.offset(iconWidth, 0);
        frameRect.inset(-iconWidth, 0);
        scrollView.toVisualRect(frameRect);

        // dragRect keeps scroll-view visual coordinates. The centring offset added next applies
        // only to the params inside visualFrame.
        dragRect.set(frameRect);

        if (scrollView.getHeight() < visualFrame.getHeight()) {
            frameRect.offset(0, Math.round((visualFrame.getHeight() - scrollView.getHeight()) * 0.5f));
        }
        // The snapshot is sized and placed with margins inside its parent frame layout.
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(frameRect.width(), frameRect.height());
        parentParams.leftMargin = frameRect.left;
        parentParams.topMargin = frameRect.top;
        return parentParams;
    }

    /**
     * 滚动使该扇幅居中
     */
    private void scrollToFrame(JigsawSplicePrepareFrameImageView view) {
        // deltaY is the viewport centre in content coordinates minus the frame centre.
        // computeScrollPoint turns it into the scroll target.
        FrameInfo frameInfo = frameInfos.get(view.getOrderIndex());
        Rect globalRect = new Rect(0, 0, scrollView.getWidth(), scrollView.getHeight());
        Rect targetRect = scrollView.toContentRect(globalRect);
        int deltaY = targetRect.centerY() - frameInfo.frameRect.centerY();

        Point frameVec = scrollView.computeScrollPoint(0, deltaY);
        AnimatorTools.animateScroll(scrollView,
                frameVec.x,
                frameVec.y,
                AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time),
                null, null);
    }

    private void mirrorSelected() {
        if (selectedFrame != null) {
            ((FrameOperable) selectedFrame.getJigsawImageView()).mirror();
        }
    }

    private void turnSelected() {
        if (selectedFrame != null) {
            ((FrameOperable) selectedFrame.getJigsawImageView()).turn();
        }
    }

    private void rotateSelected() {
        if (selectedFrame != null) {
            ((FrameOperable) selectedFrame.getJigsawImageView()).rotate();
        }
    }

    /**
     * 替换选中的图片
     */
    private void replaceSelected() {
        // Frame rects and matrices are written into the data first, because setupNewFrame clones
        // the item from jigsawData. cancelReplace and confirmReplace later call
        // setScrollNode(true) again.
        saveFrameStates();
        replaceController.enterReplace();
        frameContainer.setScrollNode(false);
        frameContainer.invalidate();
    }

    /**
     * 关闭当前页面
     */
    private void goBack() {
        finishSelf();
    }

    /**
     * 去下一级编辑页面
     */
    private void goToEdit() {
        // Hidden before the editor opens; onAfterShow shows it again.
        rootView.setVisibility(View.INVISIBLE);

        clearSelection();
        ScreenParams resultParams = new ScreenParams();

        // Saves the latest rects and matrices, then builds a copy scaled from canvas size to
        // screen size for the editor.
        saveFrameStates();

        int[] canvasSize = BitmapComposer.computeCanvasSize(jigsawData);
        int[] screenSize = BitmapComposer.computeScreenSize(jigsawData);

        JigsawData scaledData = JigsawDataTools.cloneScaledData(jigsawData,
                canvasSize[0],
                canvasSize[1],
                screenSize[0],
                screenSize[1],
                ImageCache.getInstance().getPrimaryMap(),
                ImageCache.getInstance().getPrimaryMap());

        // The editor reads the scaled data under this key.
        resultParams.put("key_splice_prepare_to_edit", scaledData);

        PosterAnimEditView screen = new PosterAnimEditView();
        getHost().open(screen, resultParams);
    }

    private void saveFrameStates() {
        // Frame i writes into item i: its rect relative to its canvas and the photo view's current
        // matrix. A failure on one item is printed and the loop moves on.
        for (int i = 0; i < frameInfos.size(); i++) {
            FrameInfo frameInfo = frameInfos.get(i);
            Matrix matrix = ((JigsawSpliceFrameImageView) frameInfo.frameView.getJigsawImageView()).getCurrentMatrix();
            try {
                PhotoItemData photoItemData = (PhotoItemData) jigsawData.getJigsawItemDataList().get(i);
                photoItemData.setRectF(frameInfo.getRelativeRect());
                photoItemData.setMatrix(matrix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从拼图数据和框架布局中移除相应扇幅
     */
    private void removeFrameAt(int index) {
        // 调整后续扇幅的数据
        if (index >= 0 && index < frameInfos.size() - 1) {
            // Every frame below the removed one moves up by its height and its order index drops
            // by one, so indexes stay equal to list positions.
            FrameInfo frameInfo = frameInfos.get(index);
            for (int i = index + 1; i < frameInfos.size(); i++) {
                JigsawSplicePrepareFrameImageView frameImageView = frameInfos.get(i).frameView;
                frameImageView.setOrderIndex(frameImageView.getOrderIndex() - 1);
                frameInfos.get(i).frameRect.offset(0, -frameInfo.frameRect.height());
            }
        }

        // 操作局部
        int removedHeight = frameInfos.remove(index).frameRect.height();
        for (FrameInfo each : frameInfos) {
            each.canvasHeight -= removedHeight;
        }

        // Borders belong to positions. After removal, the item after the first gets the top
        // border, or the item before the last gets the bottom border. This needs at least two
        // items, which removeFrame ensures.
        if (index == 0) {
            jigsawData.getJigsawItemDataList().get(1).setTopBorder(true);
        } else if (index == jigsawData.getJigsawItemDataList().size() - 1) {
            jigsawData.getJigsawItemDataList().get(jigsawData.getJigsawItemDataList().size() - 2).setBottomBorder(true);
        }

        SplicePhotoItemData itemData = (SplicePhotoItemData) jigsawData.getJigsawItemDataList().get(index);
        float originSurfaceHeight = jigsawData.getHeight();
        // The item's height is subtracted from the total data height.
        float dataHeight = originSurfaceHeight - itemData.getItemHeight();
        jigsawData.setHeight(dataHeight);

        // 操作整体
        jigsawData.getJigsawItemDataList().remove(index);
        float top = 0;

        // Relative rects are rebuilt from running sums of item heights. Heights 1000 and 600 with
        // a total of 1600 give 0..0.625 and 0.625..1.
        for (int i = 0; i < jigsawData.getJigsawItemDataList().size(); i++) {
            SplicePhotoItemData rowData = (SplicePhotoItemData) jigsawData.getJigsawItemDataList().get(i);
            float rowHeight = rowData.getItemHeight();
            rowData.setRectF(new RectF(0, top / dataHeight, 1, (top + rowHeight) / dataHeight));

            top += rowHeight;
        }

        // 从图片资源中删除
        Uri uri = itemData.getUri();
        // The removed photo's image is dropped from the cache.
        ImageCache.getInstance().remove(uri);
    }

    /**
     * 交换扇幅数据
     */
    private void swapFrameData(int aIndex, int bIndex) {
        // 交换列表位置
        SplicePhotoItemData dataA = (SplicePhotoItemData) jigsawData.getJigsawItemDataList().get(aIndex);
        SplicePhotoItemData dataB = (SplicePhotoItemData) jigsawData.getJigsawItemDataList().get(bIndex);

        // For adjacent indexes, removing B and inserting it at A's index swaps them, as in
        // swapFrames.
        jigsawData.getJigsawItemDataList().remove(bIndex);
        jigsawData.getJigsawItemDataList().add(aIndex, dataB);

        // 交换显示位置
        RectF rectA = dataA.getRectF();
        RectF rectB = dataB.getRectF();

        // rectA keeps its height when offset, so rectB moves up by A's height. For example, 0..0.5
        // and 0.5..0.8 become A at 0.3..0.8 and B at 0..0.3.
        rectA.offset(0, rectB.height());
        dataA.setRectF(rectA);
        rectB.offset(0, -rectA.height());
        dataB.setRectF(rectB);

        // 交换边框位置
        boolean left = dataA.isLeftBorder();
        boolean top = dataA.isTopBorder();
        boolean right = dataA.isRightBorder();
        boolean bottom = dataA.isBottomBorder();

        dataA.setLeftBorder(dataB.isLeftBorder());
        dataA.setTopBorder(dataB.isTopBorder());
        dataA.setRightBorder(dataB.isRightBorder());
        dataA.setBottomBorder(dataB.isBottomBorder());

        dataB.setLeftBorder(left);
        dataB.setTopBorder(top);
        dataB.setRightBorder(right);
        dataB.setBottomBorder(bottom);
    }

    private int getSelectedIndex() {
        // Falls back to 0 when nothing is selected.
        return selectedFrame != null ? selectedFrame.getOrderIndex() : 0;
    }

    private void setFramesShielded(boolean shield) {
        for (FrameInfo frameInfo : frameInfos) {
            // Every frame gets the same highlight flag, and the scrollbar is hidden while
            // shielded.
            frameInfo.frameView.setHighlighted(shield);
        }
        scrollView.setVerticalScrollBarEnabled(!shield);
    }

    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the next button opens the editor; any other source, such as the toolbar
            // navigation, closes the screen.
            if (v.getId() == R.id.splice_prepare_next) {
                goToEdit();
            } else {
                goBack();
            }
        }
    };

    private View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mask is hidden when a menu slide animation ends, or directly when the selection
            // moves between frames, which plays no menu animation.
            setMaskVisible(true);

            if (v instanceof JigsawSpliceFrameImageView) {
                // 切换当前的选中控制
                JigsawSplicePrepareFrameImageView frameImageView = findFrameByImage((JigsawSpliceFrameImageView) v);
                if (frameImageView != null) {
                    // Tapping the selected frame deselects it and slides the unfocused menu back
                    // in.
                    if (selectedFrame == frameImageView) {
                        selectedFrame = null;

                        switchMenus(false);
                        setScrollLocked(false);
                        updateSelectionRect();
                    } else {
                        JigsawSplicePrepareFrameImageView lastImageView = selectedFrame;

                        setScrollLocked(true);
                        selectedFrame = frameImageView;
                        // The new selection locks scrolling and is scrolled to the viewport
                        // centre. Only the first selection switches the menus.
                        scrollToFrame(selectedFrame);

                        if (lastImageView != null) {
                            setMaskVisible(false);
                        } else {
                            switchMenus(true);
                        }
                        updateSelectionRect();
                    }
                }
            }
        }
    };

    private View.OnClickListener menuFocusedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each action runs synchronously between showing and hiding the mask.
            setMaskVisible(true);

            int id = v.getId();
            if (id == R.id.replace) {
                replaceSelected();
            } else if (id == R.id.mirror) {
                mirrorSelected();
            } else if (id == R.id.turn) {
                turnSelected();
            } else if (id == R.id.rotation) {
                rotateSelected();
            }

            setMaskVisible(false);
        }
    };

    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setMaskVisible(true);

            // valueOf throws IllegalArgumentException if the tag is not a constant name.
            SpliceRatioType spliceRatioType = SpliceRatioType.valueOf((String) v.getTag());
            changeRatio(spliceRatioType, v);

            setMaskVisible(false);
        }
    };

    private JigsawSplicePrepareFrameImageView.ItemListener frameImageListener
            = new JigsawSplicePrepareFrameImageView.ItemListener() {
        // Maps the frame wrapper's delete and press-move-release events to removal and the drag
        // lifecycle.
        @Override
        public void onDelete(View view) {
            animateFrameRemoval(view);
        }

        @Override
        public void onPress(View view) {
            beginFrameDrag(view);
        }

        @Override
        public void onMove(View view, float offsetY) {
            onFrameDrag(view, offsetY);
        }

        @Override
        public void onRelease(View view) {
            endFrameDrag(view);
        }
    };

    /**
     * The replace layout's cancel, confirm and photo-pick events go straight to ReplaceController.
     */
    private ReplaceLayout.ReplaceListener replaceListener = new ReplaceLayout.ReplaceListener() {
        @Override
        public void onCancel() {
            replaceController.cancelReplace();
        }

        @Override
        public void onConfirm() {
            replaceController.confirmReplace();
        }

        @Override
        public void onReplaced(Uri original, Uri replacement, Bitmap bitmap) {
            replaceController.onPhotoReplaced(original, replacement, bitmap);
        }
    };

    /**
     * 屏蔽Mask的事件
     */
    private View.OnTouchListener maskTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch while the mask is visible.
            return true;
        }
    };

    /**
     * True while ReplaceController is shielded; isInterceptingBack reads it.
     */
    private boolean replacing = false;

    /**
     * 菜单动画结束后隐藏遮罩
     */
    Animation.AnimationListener animationListener = new AnimationEndListener() {
        // Shared by both menu slide animations, so whichever ends last hides the mask.
        @Override
        public void onAnimationEnd(Animation animation) {
            setMaskVisible(false);
        }
    };

    /**
     * Reorders frames during a drag. It swaps the dragged frame with a neighbour once the
     * snapshot's centre leaves the frame's current slot and enters the neighbour's slot, and it
     * auto-scrolls when the snapshot nears an edge of the viewport.
     */
    private class DragOrderController {
        // 拖动扇幅的起始区域
        private Rect startRect;
        // 相邻扇幅的区域
        private Rect prevRect;
        private Rect nextRect;

        /**
         * Set after a swap and cleared when the centre is back inside startRect, so a swap happens
         * at most once per slot entry.
         */
        private boolean swapped;

        private final int POS_FIRST = 1;
        private final int POS_LAST = 2;
        private final int POS_MIDDLE = 3;
        private final int POS_ONLY = 4;

        private final int SCROLL_UP = 11;
        private final int SCROLL_DOWN = 12;
        private final int SCROLL_IDLE = 13;

        private int frameIndex;
        private int positionType;

        private ObjectAnimator scrollAnimator;
        private int scrollState;

        /**
         * The default is replaced in the constructor by a dimension resource.
         */
        private float orderThreshold = 10;

        public DragOrderController() {
            // Scroll events let auto-scroll trigger swaps even while the finger is still.
            scrollView.setScrollListener(new DisableScrollScrollView.ScrollListener() {
                @Override
                public void onScrolled(int left, int top, int oldLeft, int oldTop) {
                    DragOrderController.this.onScrolled(left, top, oldLeft, oldTop);
                }
            });

            orderThreshold = rootView.getContext().getResources().getDimension(R.dimen.splice_prepare_order_threshold);
            setScrollState(SCROLL_IDLE);
        }

        public void startDrag(JigsawSplicePrepareFrameImageView frame) {
            frameIndex = frame.getOrderIndex();

            // Copies of the slot rects, so later offsets in frameInfos do not change them during
            // the drag.
            startRect = new Rect(frameInfos.get(frameIndex).frameRect);
            swapped = false;
            updateNeighbors();
        }

        public void onDragMove(JigsawSplicePrepareFrameImageView frame, float offsetY) {
            dragTempFrame.setTranslationY(dragTempFrame.getTranslationY() + offsetY);
            dragRect.offset(0, offsetY);

            // Auto-scroll runs only when the scroll view fills visualFrame, that is, when the
            // content is taller than the viewport.
            if (scrollView.getHeight() == visualFrame.getHeight()) {
                if (dragRect.top < orderThreshold) {
                    int distance = scrollView.getScrollableDistance_Up();
                    // A new animation starts only if none is running upward already. It scrolls to
                    // 0 at 1.5 ms per pixel left: 800 px takes 1200 ms.
                    if (distance > 0 && (scrollState != SCROLL_UP || scrollAnimator == null || !scrollAnimator.isRunning())) {
                        long duration = (long) (distance * 1.5f);
                        scrollAnimator = ObjectAnimator.ofInt(scrollView,
                                "ScrollY",
                                0);
                        scrollAnimator.setDuration(duration);
                        scrollAnimator.setInterpolator(new DecelerateInterpolator());
                        scrollAnimator.start();
                        setScrollState(SCROLL_UP);
                    }
                } else if (dragRect.bottom > visualFrame.getHeight() - orderThreshold) {
                    int distance = scrollView.getScrollableDistance_Down();
                    // Same rule for downward scrolling, ending at getMaxScroll.
                    if (distance > 0 && (scrollState != SCROLL_DOWN || scrollAnimator == null || !scrollAnimator.isRunning())) {
                        long duration = (long) (distance * 1.5f);
                        scrollAnimator = ObjectAnimator.ofInt(scrollView,
                                "ScrollY",
                                scrollView.getMaxScroll());
                        scrollAnimator.setDuration(duration);
                        scrollAnimator.setInterpolator(new DecelerateInterpolator());
                        scrollAnimator.start();
                        setScrollState(SCROLL_DOWN);
                    }
                } else {
                    // Away from both edges, any running auto-scroll is cancelled.
                    if (scrollAnimator != null && scrollAnimator.isRunning()) {
                        scrollAnimator.cancel();
                    }
                    setScrollState(SCROLL_IDLE);
                }
            } else {
                setScrollState(SCROLL_IDLE);
            }

            checkSwap();
        }

        public void stopAutoScroll() {
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                scrollAnimator.cancel();
            }
            setScrollState(SCROLL_IDLE);
        }

        private void updateNeighbors() {
            // Sorts the dragged slot into only, first, last or middle, then copies the neighbour
            // rects that exist and leaves the others null.
            if (frameInfos.size() == 1) {
                positionType = POS_ONLY;
            } else if (frameIndex == 0) {
                positionType = POS_FIRST;
            } else if (frameIndex == frameInfos.size() - 1) {
                positionType = POS_LAST;
            } else {
                positionType = POS_MIDDLE;
            }

            switch (positionType) {
                case POS_FIRST:
                    prevRect = null;
                    nextRect = new Rect(frameInfos.get(frameIndex + 1).frameRect);
                    break;
                case POS_LAST:
                    prevRect = new Rect(frameInfos.get(frameIndex - 1).frameRect);
                    nextRect = null;
                    break;
                case POS_MIDDLE:
                    prevRect = new Rect(frameInfos.get(frameIndex - 1).frameRect);
                    nextRect = new Rect(frameInfos.get(frameIndex + 1).frameRect);
                    break;
                default:
                    prevRect = null;
                    nextRect = null;
                    break;
            }
        }

        private void checkSwap() {
            int centerX;
            int centerY;

            // dragRect is converted to content coordinates so its centre can be compared with the
            // slot rects.
            RectF frameDragRect = scrollView.toContentRectF(dragRect);
            centerX = Math.round(frameDragRect.centerX());
            centerY = Math.round(frameDragRect.centerY());

            // 事件主体还在内部，只清除之前的设置
            if (startRect.contains(centerX, centerY)) {
                swapped = false;
                return;
            }

            // 没有设置开关，尝试和相邻扇幅交换
            if (!swapped) {
                switch (positionType) {
                    case POS_ONLY:
                        break;
                    case POS_FIRST:
                        trySwapWithNext(centerX, centerY);
                        break;
                    case POS_LAST:
                        trySwapWithPrevious(centerX, centerY);
                        break;
                    case POS_MIDDLE:
                        // A middle frame tries the previous slot first and checks the next only
                        // when no swap happened.
                        if (!trySwapWithPrevious(centerX, centerY)) {
                            trySwapWithNext(centerX, centerY);
                        }
                        break;
                }
            }
        }

        private boolean trySwapWithPrevious(int centerX, int centerY) {
            if (prevRect.contains(centerX, centerY)) {
                swapFrames(frameIndex - 1, frameIndex, frameIndex);
                swapped = true;
                return true;
            }
            return false;
        }

        private void trySwapWithNext(int centerX, int centerY) {
            if (nextRect.contains(centerX, centerY)) {
                swapFrames(frameIndex, frameIndex + 1, frameIndex);
                swapped = true;
            }
        }

        private void setFrameIndex(int index) {
            frameIndex = index;
            // After a swap, the start rect and neighbours are reloaded for the dragged frame's new
            // slot.
            startRect = new Rect(frameInfos.get(frameIndex).frameRect);
            updateNeighbors();
        }

        private void onScrolled(int left, int top, int oldLeft, int oldTop) {
            // Swaps are checked on scroll only while auto-scrolling, since finger moves already
            // check in onDragMove.
            if (scrollState != SCROLL_IDLE) {
                checkSwap();
            }
        }

        private void setScrollState(int state) {
            scrollState = state;
        }
    }

    /**
     * Animates a pair of frames by translationY. It keeps the targets of the running swap so a
     * quick second swap starts from final positions.
     */
    private class SwapAnimator {

        private AnimatorSet animatorSet;

        private View viewA;
        private View viewB;

        private Float targetYA;
        private Float targetYB;

        public SwapAnimator() {
            resetAnimator();
        }

        private void resetAnimator() {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(animDuration);
            animatorSet.setInterpolator(new DecelerateInterpolator());
        }

        public void animateSwap(View a, float offsetA, View b, float offsetB) {
            // A running swap is ended and both views are snapped to its targets before new targets
            // are worked out.
            if (animatorSet.isRunning()) {
                animatorSet.end();
                viewA.setTranslationY(targetYA);
                viewB.setTranslationY(targetYB);
            }

            viewA = a;
            viewB = b;
            targetYA = a.getTranslationY() + offsetA;
            targetYB = b.getTranslationY() + offsetB;

            // A fresh set is built for each swap so earlier child animators are not replayed.
            resetAnimator();

            ObjectAnimator animatorA = ObjectAnimator.ofFloat(a,
                    "TranslationY",
                    a.getTranslationY(), targetYA);
            ObjectAnimator animatorB = ObjectAnimator.ofFloat(b,
                    "TranslationY",
                    b.getTranslationY(), targetYB);
            animatorSet.playTogether(animatorA, animatorB);
            animatorSet.start();
        }
    }

    private class FrameInfo {
        /**
         * frameRect is in content pixels; canvasWidth and canvasHeight are the divisors for
         * relative rects. removeFrameAt reduces canvasHeight.
         */
        public JigsawSplicePrepareFrameImageView frameView;
        public Rect frameRect;
        public int canvasWidth;
        public int canvasHeight;

        public FrameInfo(JigsawSplicePrepareFrameImageView frameView, int canvasWidth, int canvasHeight, RectF relativeRect) {
            this.frameView = frameView;
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
            this.frameRect = JigsawDataTools.toRect(canvasWidth, canvasHeight, relativeRect);
        }

        public void syncRectWithView() {
            // The stored rect leaves out two icon widths, matching the slot width used in
            // updateSelectionRect.
            int rightSpace = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.splice_prepare_icon_width);
            frameRect.set(frameView.getLeft(),
                    frameView.getTop(),
                    frameView.getRight() - rightSpace * 2,
                    frameView.getBottom());
        }

        public RectF getRelativeRect() {
            // Divides by the canvas size: a 0..500 px rect on a 1500 px canvas gives 0..0.333.
            return new RectF((float) frameRect.left / canvasWidth,
                    (float) frameRect.top / canvasHeight,
                    (float) frameRect.right / canvasWidth,
                    (float) frameRect.bottom / canvasHeight);
        }
    }


    /**
     * Runs replace mode. A snapshot of the scroll view zooms into the picker's preview area, then
     * the real scroll view takes on the same transform. Picked photos preview inside the selected
     * frame, and confirm or cancel applies or undoes the change and zooms back.
     */
    private class ReplaceController {
        private ImageView fakeAnimImage;
        private View topBar;
        private View bottomBar;

        private Rect srcRect = new Rect();
        private Rect dstRect = new Rect();

        /**
         * originalUri is set by the first pick and cleared on entry and exit. replacementUri is
         * the latest pick.
         */
        private Uri originalUri;
        private Uri replacementUri;

        /**
         * originalBitmap is the original photo's disk bitmap, sourceBitmap is the bitmap given
         * with the latest pick, and replacementBitmap is the bitmap loaded for the replacement
         * URI.
         */
        private Bitmap originalBitmap;
        private Bitmap replacementBitmap;
        private Bitmap sourceBitmap;

        /**
         * Bitmaps loaded for the replacement are limited to this size in each dimension.
         */
        private ImageSize imageSize = new ImageSize(AppGlobals.MAX_IMAGE_SIZE, AppGlobals.MAX_IMAGE_SIZE);
        private PhotoItemData photoData;
        private Rect targetRect;
        private int frameIndex;

        public ReplaceController() {
            topBar = AppEnvironment.findView(rootView, R.id.top_bar);
            bottomBar = AppEnvironment.findView(rootView, R.id.bottom_bar);

            fakeAnimImage = AppEnvironment.findView(rootView, R.id.fake_anim_image);
        }

        /**
         * 进入替换页面
         */
        public void enterReplace() {
            // Needs a selected frame, which holds whenever the focused menu, and so the replace
            // button, is showing.
            setShielded(true);
            showGalleryPicker(((PhotoItemData) selectedFrame.getJigsawItemData()).getUri());
            setFramesShielded(true);

            // 界面移出视野之外
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            visualFrame.setVisibility(View.INVISIBLE);
            replaceLayout.setVisibility(View.VISIBLE);
            ViewAnimTools.fade(replaceLayout, 0, 1, animDuration, null);

            // The captured scroll view stands in during the zoom from the on-screen rect to the
            // fitted preview rect.
            Bitmap canvasBitmap = BitmapComposer.captureView(scrollView);
            fakeAnimImage.setImageBitmap(canvasBitmap);
            fakeAnimImage.setVisibility(View.VISIBLE);

            computeFromRect();

            Rect parentRect = new Rect(srcRect);
            AnimatorTools.zoomInWithRect(fakeAnimImage, srcRect, dstRect, parentRect, animDuration, null, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the snapshot is hidden and the real scroll view copies its final
                    // scale and translation.
                    fakeAnimImage.setVisibility(View.INVISIBLE);
                    visualFrame.setVisibility(View.VISIBLE);
                    visualFrame.setBackgroundColor(Color.TRANSPARENT);

                    syncFakeTransform();
                }
            });

            originalUri = null;
            // The slot to replace is fixed here. Later picks and the commit all use this index.
            frameIndex = getSelectedIndex();
        }

        /**
         * 退出替换界面
         */
        public void exitReplace() {
            ViewAnimTools.fade(replaceLayout, 1, 0, animDuration, null);
            topBar.setVisibility(View.VISIBLE);
            ViewAnimTools.fade(topBar, 0, 1, animDuration, null);
            bottomBar.setVisibility(View.VISIBLE);
            ViewAnimTools.fade(bottomBar, 0, 1, animDuration, null);

            fakeAnimImage.setVisibility(View.VISIBLE);
            visualFrame.setVisibility(View.INVISIBLE);

            Rect parentRect = new Rect(dstRect);
            // Reverse zoom from the preview rect back to the on-screen rect. At the end the scroll
            // view's transform is reset and shielding is lifted.
            AnimatorTools.zoomInWithRect(fakeAnimImage, dstRect, srcRect, parentRect, animDuration, null, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    visualFrame.setVisibility(View.VISIBLE);
                    visualFrame.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.splice_prepare_hor_bg));
                    setFramesShielded(false);

                    replaceLayout.clearAnimation();
                    replaceLayout.setVisibility(View.INVISIBLE);
                    fakeAnimImage.setVisibility(View.INVISIBLE);

                    scrollView.setScaleX(1f);
                    scrollView.setScaleY(1f);
                    scrollView.setTranslationX(0f);
                    scrollView.setTranslationY(0f);

                    setShielded(false);
                }
            });

            originalUri = null;
        }

        /**
         * 取消替换，并退出
         */
        public void cancelReplace() {
            // Puts the original photo back into the frame, but only if a pick was made.
            restoreOriginal();
            exitReplace();

            frameContainer.setScrollNode(true);
            frameContainer.invalidate();
        }

        /**
         * 提交替换，并退出
         */
        public void confirmReplace() {
            applyReplacement();
            exitReplace();

            frameContainer.setScrollNode(true);
            frameContainer.invalidate();
        }

        /**
         * 选中静态图片进行替换
         */
        public void onPhotoReplaced(Uri original, Uri replacement, Bitmap bitmap) {
            if (selectedFrame != null) {
                // Only the first pick records the original URI, so several picks can still be
                // undone back to the starting photo.
                if (originalUri == null) {
                    originalUri = original;
                }
                replacementUri = replacement;
                // The frame previews the given bitmap straight away.
                setupNewFrame(bitmap);
                sourceBitmap = bitmap;
                replacementBitmap = null;

                if (replacementUri != null && !replacementUri.equals(originalUri)) {
                    // The bitmap loads asynchronously and is kept only if its URI is still the
                    // latest pick. Picking the original again reuses originalBitmap.
                    GlideManager.getInstance().loadBitmap(replacement, imageSize, new BitmapListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (replacement.equals(replacementUri)) {
                                replacementBitmap = bitmap;
                            }
                        }
                    });
                } else {
                    replacementBitmap = originalBitmap;
                }
            }
        }

        /**
         * 提交替换，更新数据和图片缓存
         */
        private void applyReplacement() {
            // With no pick, or the original picked again, the frame is simply restored.
            if (originalUri == null || originalUri.equals(replacementUri)) {
                restoreOriginal();
            } else {
                if (replacementBitmap == null) {
                    // If the async load has not finished, the bitmap is loaded synchronously here.
                    replacementBitmap = GlideManager.getInstance().loadBitmap(replacementUri, imageSize);
                }
                // The snapshot is refreshed before the frame changes, so the exit zoom shows the
                // scroll view before the swap.
                Bitmap canvasBitmap = BitmapComposer.captureView(scrollView);
                fakeAnimImage.setImageBitmap(canvasBitmap);
                applyReplacementFrame();

                updateFrameData();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Rebuilds the cache order with the replacement at frameIndex. With [a,b,c,d],
                // index 1 and b replaced by x, c and d are saved, b, c and d removed, then x, c
                // and d added, giving [a,x,c,d].
                List<PhotoSnapshot> snapshots = new ArrayList<>();
                for (int i = frameIndex + 1; i < ImageCache.getInstance().getUris().size(); i++) {
                    Uri uri = ImageCache.getInstance().getUris().get(i);
                    PhotoSnapshot snapshot = new PhotoSnapshot(uri, ImageCache.getInstance().getDiskBitmap(uri));
                    snapshots.add(snapshot);
                }

                ImageCache.getInstance().remove(originalUri);
                for (PhotoSnapshot photoSnapshot : snapshots) {
                    ImageCache.getInstance().remove(photoSnapshot.getUri());
                }

                ImageCache.getInstance().addData(new PhotoSnapshot(replacementUri, Bitmap.createBitmap(replacementBitmap)));
                for (PhotoSnapshot photoSnapshot : snapshots) {
                    ImageCache.getInstance().addData(photoSnapshot);
                }
            }
        }

        private void restoreOriginal() {
            if (originalUri != null) {
                setupNewFrame(originalBitmap);
            }
        }

        private void updateFrameData() {
            if (replacementUri != null) {
                photoData.setUri(replacementUri);
                // Separate clones go into the data list and the frame view, so later edits to one
                // do not reach the other.
                jigsawData.getJigsawItemDataList().set(frameIndex, photoData.clone());
                selectedFrame.setJigsawItemData(photoData.clone());
            }
        }

        private void syncFakeTransform() {
            float scaleX = fakeAnimImage.getScaleX();
            float scaleY = fakeAnimImage.getScaleY();
            float translateX = fakeAnimImage.getTranslationX();
            float translateY = fakeAnimImage.getTranslationY();

            scrollView.setScaleX(scaleX);
            scrollView.setScaleY(scaleY);
            scrollView.setTranslationX(translateX);
            scrollView.setTranslationY(translateY);
        }

        /**
         * Shields the scroll view and sets the replacing flag read by back handling.
         */
        private void setShielded(boolean shielded) {
            scrollView.setShieldState(shielded);
            replacing = shielded;
        }

        private void computeFromRect() {
            Rect avaRect = replaceLayout.getMaskGlobalRect();
            // The picker's mask area is inset by 30 dp horizontally and 15 dp vertically, and the
            // canvas aspect ratio is then fitted inside it.
            avaRect.inset(AppEnvironment.dpToPx(rootView.getContext(), 30f), AppEnvironment.dpToPx(rootView.getContext(), 15f));

            srcRect = AppEnvironment.getGlobalRect(scrollView);

            setFakeImageRect(srcRect);

            dstRect.set(avaRect);
            float canvasRatio = srcRect.height() / (float) srcRect.width();
            float avaRatio = avaRect.height() / (float) avaRect.width();

            // A relatively taller canvas pads the sides, otherwise the top and bottom. For
            // example, 1000x2000 in 800x1000 gives padding (800 - 1000/2)/2 = 150, a 500x1000
            // rect.
            if (canvasRatio > avaRatio) {
                int paddingX = Math.round((avaRect.width() - avaRect.height() / canvasRatio) * 0.5f);
                dstRect.inset(paddingX, 0);
            } else {
                int paddingY = Math.round((avaRect.height() - avaRect.width() * canvasRatio) * 0.5f);
                dstRect.inset(0, paddingY);
            }
        }

        private void setupNewFrame(Bitmap bitmap) {
            // 使用新的图片进行数据填充
            photoData = (PhotoItemData) jigsawData.getJigsawItemDataList().get(frameIndex).clone();

            targetRect = JigsawDataTools.toRect(itemViewMaker.getCanvasWidth(), itemViewMaker.getCanvasHeight(), photoData.getRectF());
            originalBitmap = ImageCache.getInstance().getDiskBitmap(originalUri);
            // For a bitmap other than the original, the matrix is adjusted from the original to
            // the new bitmap. If that fails, the clone's matrix is kept.
            if (bitmap != originalBitmap) {
                try {
                    Matrix adjustMatrix = JigsawDataTools.adjustMatrix(originalBitmap, bitmap, photoData.getMatrix(), targetRect.width(), targetRect.height());
                    photoData.setMatrix(adjustMatrix);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 数据需要进行单独拷贝
            View imageView = itemViewMaker.createSpliceViewWithBitmap(((SplicePhotoItemData) photoData).clone(), targetRect, bitmap);
            imageView.setOnClickListener(frameClickListener);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetRect.width(), targetRect.height());
            selectedFrame.setContentImageFrame(imageView, params);

            updateSelectionRect();
        }

        /**
         * 用替换后的图片重新生成选中扇幅
         */
        private void applyReplacementFrame() {
            try {
                // Maps the matrix built for the preview bitmap onto the replacement bitmap. If
                // that fails, the preview matrix is kept.
                Matrix matrix = JigsawDataTools.mapBitmapMatrix(targetRect.width(), targetRect.height(), sourceBitmap,
                        photoData.getMatrix(), targetRect.width(), targetRect.height(), replacementBitmap, true);
                photoData.setMatrix(matrix);
            } catch (Exception e) {
                e.printStackTrace();
            }

            View imageView = itemViewMaker.createSpliceViewWithBitmap(((SplicePhotoItemData) photoData).clone(), targetRect, replacementBitmap);
            imageView.setOnClickListener(frameClickListener);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetRect.width(), targetRect.height());
            selectedFrame.setContentImageFrame(imageView, params);

            updateSelectionRect();
        }

        private void showGalleryPicker(Uri uri) {
            GalleryItem galleryItem = GalleryItem.create(GalleryItem.TYPE_PHOTO, uri);
            // Shielded URIs are built from the current photo and every photo URI in the data.
            List<Uri> shieldedUris = GalleryItem.buildShieldUris(uri, JigsawFactory.collectPhotoUris(jigsawData));
            replaceLayout.setShieldUris(shieldedUris);
            replaceLayout.setCurrentItem(galleryItem);
            replaceLayout.setCurrentPage(0);
        }

        /**
         * Sets the fake image's size and start/top margins to the rect, and only re-applies layout
         * params when something has changed.
         */
        private void setFakeImageRect(Rect rect) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fakeAnimImage.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(rect.width(), rect.height());
                params.topMargin = rect.top;
                RtlUtils.setMarginStart(params, rect.left);
                fakeAnimImage.setLayoutParams(params);
            } else {
                int startMargin = RtlUtils.getMarginStart(params);
                if (startMargin != rect.left || params.topMargin != rect.top
                        || params.width != rect.width() || params.height != rect.height()) {
                    params.width = rect.width();
                    params.height = rect.height();
                    params.topMargin = rect.top;
                    RtlUtils.setMarginStart(params, rect.left);
                    fakeAnimImage.setLayoutParams(params);
                }
            }
        }
    }
}
