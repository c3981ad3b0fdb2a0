/*
 * Shows one metro tile: a background frame holding a square content layer of icon and text views
 * built from MetroItemData. The user can drag or pinch-scale that layer, long-press it to start a
 * swap, or tap it to edit its text through a keyboard. Touch events set touchMode (1 drag, 2
 * pinch, 3 swap), and the gesture and scale detectors read that mode to decide what to change.
 * Scale and translation are written back into the item data, with translation kept as a fraction
 * of the tile size, so setJigsawItemData must come before buildItemViews. Edge moves are passed to
 * a MetroFrameHandler, and each one notifies the scroll listener.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.keyboard.JigsawKeyboardController;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.scroll.FrameHandler;
import us.renbenix.april.module.jigsaw.scroll.MetroFrameHandler;
import us.renbenix.april.module.jigsaw.swap.SwapItem;
import us.renbenix.april.module.jigsaw.swap.SwapTarget;
import us.renbenix.april.module.view.keyboard.FontKeyboardView;
import us.renbenix.april.module.view.keyboard.KeyboardFactory;
import us.renbenix.common.log.Logger;

public class JigsawMetroView extends FrameLayout implements View.OnClickListener,
		SwapItem, JigsawScrollableView<MetroItemData> {
	/**
	 * Receives the swap that a long press starts; while null, long press, move and up change only
	 * touchMode.
	 */
	private SwapTarget swapTableView;
	/**
	 * Outer container that paints the tile background; after buildItemViews its only child is
	 * relativeLayout.
	 */
	private FrameLayout frameLayout;
	/**
	 * Square content layer holding the icon and text views; it is scaled and translated while
	 * frameLayout stays put. buildItemViews replaces the instance created in initViews.
	 */
	private RelativeLayout relativeLayout;

	private MetroItemData itemData;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private FrameHandler scroller;

    /**
     * Offsets set by setBounds; moveBy subtracts them so they are not saved into the item's
     * translation.
     */
    private float dragOffsetX;
    private float dragOffsetY;

    //start position
	private float initTranslateX;
	private float initTranslateY;
	/**
	 * Screen center of the content square before its stored translation is applied, recorded once
	 * by globalLayoutListener; it stays 0 when initLocation is false.
	 */
	private float initCenterX;
	private float initCenterY;

	/**
	 * Last radius passed to setRounded, reused when the background colour changes.
	 */
	private float roundedRadius;
	// 1: drag, 2: scale, 3: long-press swap
	private int touchMode;
	private JigsawKeyboardController keyboardManager;
	/**
	 * Text marked as clickable and its view; if several are marked, the last one in the list wins.
	 * A tap opens the keyboard only when these are set.
	 */
	private TextItemData clickedTextData;
	private JigsawTextView editTextView;
	private JigsawScrollableView.ScrollerListener scrollListener;
	private View.OnClickListener clickListener;
	private boolean metroClickable = true;
    private boolean dragEnable = true;
	private boolean initLocation = true; // true: scale and translation are applied after the first layout pass
	/**
	 * When true, onTouchEvent ignores every event but still consumes it.
	 */
	private boolean interceptTouch;

	/**
	 * initSize keeps the base size from buildItemViews, while baseSize is the tile's current
	 * shorter side and rescaleTo updates it.
	 */
	private int initSize;
	private int baseSize;

	/**
	 * Tile size in pixels (grid units times the item rect); stored translations are divided by it.
	 */
	private int viewWidth;
	private int viewHeight;
	private int unitWidth;
	private int unitHeight;

    /**
     * Casts, so the data must be a MetroItemData.
     */
    public void setJigsawItemData(JigsawData.JigsawItemData jigsawItemData) {
        setJigsawItemData((MetroItemData) jigsawItemData);
    }

	public JigsawMetroView(Context context) {
		super(context);
		initViews();
	}

	public JigsawMetroView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public JigsawMetroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
        frameLayout = new FrameLayout(getContext());
        addView(frameLayout);

        scroller = new MetroFrameHandler(this);
        relativeLayout = new RelativeLayout(getContext());

		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are previous minus current position, so they are negated
				// to follow the finger; once a second finger sets mode 2, pinching does not also
				// drag.
				if (touchMode == 1 && dragEnable) {
					moveBy(-distanceX, -distanceY);
				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				handleTouch(e);
				super.onLongPress(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (metroClickable) {
					onTap();
				}
				return false;
			}
		});

		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
				// The factor is relative to the previous scale event, so it multiplies the stored
				// scale: 1.2 then 1.1 from 1.0 gives 1.32, subject to setScale's limits.
				if (touchMode == 2) {
					float scale = itemData.getScale();
					float multiplier = scaleGestureDetector.getScaleFactor();
					scale *= multiplier;
					setScale(scale);
				}
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
				// Returning true lets the detector go on to deliver onScale for this gesture.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
			}
		});
	}


    /**
     * 这个scale是和初始缩放大小的百分比。
     *
     * @param scale
     */
    public void setScale(float scale) {
        // Limits the scale to 0.5–1.5 of the initial size.
        if (scale > 1.5f) {
            scale = 1.5f;
        } else if (scale < 0.5f) {
            scale = 0.5f;
        }

        // Applied about the layer's pivot, which defaults to its center, so the square grows
        // evenly around its middle.
        itemData.setScale(scale);
        relativeLayout.setScaleX(scale);
        relativeLayout.setScaleY(scale);
    }

    /**
     * 拖动改变大小的情况下，可能原始大小发生改变
     */
    public void rescaleTo(float delWidth, float delHeight) {
        // Needs layout params and a nonzero baseSize from buildItemViews. The scale is multiplied
        // by the new shorter side over the old one, keeping the content's size relative to the
        // tile: baseSize 200, params 300x400 and scale 1.0 give 300/200 = 1.5. setScale is not
        // used, so its 0.5–1.5 limits do not apply here.
        ViewGroup.LayoutParams params = getLayoutParams();
        int rescaleBaseSize = Math.min(params.width, params.height);

        float scale = rescaleBaseSize / (float) baseSize;
        scale *= itemData.getScale();

        itemData.setScale(scale);
        relativeLayout.setScaleX(scale);
        relativeLayout.setScaleY(scale);

        // The position delta goes through moveBy, so it is clamped and saved like a drag.
        moveBy(delWidth, delHeight);

        // Updated last so the next rescale measures against this size.
        baseSize = rescaleBaseSize;
    }


    /**
     * Rebuilds the content from itemData; config is passed through to icon creation. With no
     * itemData it only logs.
     */
    public void buildItemViews(int unitWidth, int unitHeight, JigsawItemViewMaker maker, boolean config) {
        this.unitWidth = unitWidth;
        this.unitHeight = unitHeight;
		setClickable(true);
		if (itemData != null) {
            // A fresh layer on each build, so views from an earlier build go away with the old
            // layer.
            relativeLayout = new RelativeLayout(getContext());
            frameLayout.removeAllViews();
            frameLayout.setBackgroundColor(itemData.getBgColor());

			// With unitWidth and unitHeight of 100 and a 2 x 3 rect this gives 200 x 300 pixels,
			// so baseSize is 200.
			viewWidth = Math.round(unitWidth * itemData.getRectF().width());
			viewHeight = Math.round(unitHeight * itemData.getRectF().height());

			baseSize = Math.min(viewWidth, viewHeight);

			initSize = baseSize;
			// Icon and texts are laid out inside a baseSize square.
			JigsawItemViewMaker itemViewMaker = JigsawItemViewMaker.create(getContext(), baseSize, baseSize);
			if (itemData.getIconItemData() != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				View view = itemViewMaker.createIconView(itemData.getIconItemData(), params, config);
                relativeLayout.addView(view, params);
			}

			for (TextItemData data : itemData.getTextDataList()) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				View view = itemViewMaker.createTextView(data, params);
                relativeLayout.addView(view, params);
				if (data.isClick()) {
					editTextView = (JigsawTextView) view;
					clickedTextData = data;
				}
			}
			LayoutParams params = new LayoutParams(baseSize, baseSize);

			// Integer division centers the square: for 200 x 300 this gives 0 and 50, and an odd
			// difference such as 101 rounds down to 50.
			initTranslateX = (viewWidth - baseSize) / 2;
			initTranslateY = (viewHeight - baseSize) / 2;
            frameLayout.addView(relativeLayout, params);

			// With initLocation, the stored scale and translation wait for the first layout so the
			// screen center is recorded first; otherwise they apply at once and initCenter is not
			// set.
			if (initLocation){
				relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			}else {
				relativeLayout.setScaleX(itemData.getScale());
				relativeLayout.setScaleY(itemData.getScale());
				// Stored translation is a fraction of the tile size: 0.1 of a 200 pixel width adds
				// 20 pixels to the centering offset.
				relativeLayout.setTranslationX(initTranslateX + itemData.getTranslateX() * viewWidth);
				relativeLayout.setTranslationY(initTranslateY + itemData.getTranslateY() * viewHeight);
			}
		} else {
			Logger.warn("mMetroItemData is null");
		}

	}

    public float getInitTranslateX() {
        return initTranslateX;
    }

    public float getInitTranslateY() {
        return initTranslateY;
    }

	public float getInitCenterX(){
		return initCenterX;
	}

	public float getInitCenterY(){
		return initCenterY;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	/**
	 * Rebuilds the background with the saved radius so the rounding is kept.
	 */
	public void setMetroBackGroundColor(int color) {
		itemData.setBgColor(color);
		setRounded(roundedRadius);
	}

	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
		@Override
		public void onGlobalLayout() {
			// Removed first so the body runs only once per registration.
			relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

			int[] location = new int[2];
			getRelativeLayout().getLocationOnScreen(location);
			// Read before any translation is set on the new layer, so this is the center of the
			// centered square.
			initCenterX = location[0] + relativeLayout.getWidth() / 2.0f + initTranslateX;
			initCenterY = location[1] + relativeLayout.getHeight() / 2.0f+ initTranslateY;
			relativeLayout.setScaleX(itemData.getScale());
			relativeLayout.setScaleY(itemData.getScale());
			relativeLayout.setTranslationX(initTranslateX + itemData.getTranslateX() * viewWidth);
			relativeLayout.setTranslationY(initTranslateY + itemData.getTranslateY() * viewHeight);
		}
	};

	public void hideContent() {
		// Alpha 0 hides the content but keeps its size and position.
		relativeLayout.setAlpha(0.0f);
	}

	@Override
	public void setSwapTableView(SwapTarget swapTarget) {
		this.swapTableView = swapTarget;
	}

	@Override
	public MetroItemData getJigsawItemData() {
		return itemData;
	}

	public void setJigsawItemData(MetroItemData metroItemData) {
		this.itemData = metroItemData;
	}

	/**
	 * Clamps, then saves the resulting translation minus the centering and drag offsets as a
	 * fraction: translation 70, initTranslateX 0, no drag offset and width 200 store 0.35.
	 */
	private void moveBy(float delWidth, float delHeight) {
		clampTranslation(delWidth, delHeight);
		itemData.setTranslateX((relativeLayout.getTranslationX() - initTranslateX - dragOffsetX) / viewWidth);
		itemData.setTranslateY((relativeLayout.getTranslationY() - initTranslateY - dragOffsetY) / viewHeight);
	}

	public int getInitSize(){
		return initSize;
	}

	// Moves the content by the given delta, keeping its center inside the frame
	private void clampTranslation(float delWidth, float delHeight) {
		// The visual center comes from the layer's screen position plus half its scaled size.
		int[] location = new int[2];
		getRelativeLayout().getLocationOnScreen(location);
		float centerX = location[0] + getRelativeLayout().getWidth() * getRelativeLayout().getScaleX() / 2.0f;
		float centerY = location[1] + getRelativeLayout().getHeight() * getRelativeLayout().getScaleY() / 2.0f;
		int[] frameLocation = new int[2];
        frameLayout.getLocationOnScreen(frameLocation);
		// Bounds are the layout params size minus padding, measured from the frame's screen
		// position, so layout params must be set.
		ViewGroup.LayoutParams params = getLayoutParams();
		int width = params.width - getPaddingLeft() - getPaddingRight();
		int height = params.height - getPaddingTop() - getPaddingBottom();

		// If the delta would take the center past an edge, the center snaps to that edge instead:
		// frame left 100, center 120, delta -30 gives 90, so translation changes by -20 and the
		// center ends at 100.
		if (centerX + delWidth < frameLocation[0]) {
			relativeLayout.setTranslationX(relativeLayout.getTranslationX() + (frameLocation[0] -centerX));
		}else if (centerX + delWidth > frameLocation[0] + width) {
			relativeLayout.setTranslationX(relativeLayout.getTranslationX() + (frameLocation[0] + width - centerX));
		}else {
			relativeLayout.setTranslationX(relativeLayout.getTranslationX() + delWidth);
		}

		// Same rule on the vertical axis.
		if (centerY + delHeight < frameLocation[1]) {
			relativeLayout.setTranslationY(relativeLayout.getTranslationY() + (frameLocation[1] - centerY));
		}else if (centerY + delHeight > frameLocation[1] + height) {
			relativeLayout.setTranslationY(relativeLayout.getTranslationY() + (frameLocation[1] + height - centerY));
		}else {
			relativeLayout.setTranslationY(relativeLayout.getTranslationY() + delHeight);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so this view receives the whole gesture even while touch is
		// blocked.
		if(!interceptTouch){
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Each new gesture starts as a drag.
					touchMode = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					// Mode 3 is set by a long press. From then on MOVE and UP (or CANCEL) go to the
					// swap target, and mode resets only on the next ACTION_DOWN.
					if (touchMode == 3) {
						onTouchMove(event);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (touchMode == 3) {
						onTouchUp(event);
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger switches to pinch mode until the next ACTION_DOWN.
					touchMode = 2;
					break;
				default:
					break;
			}

			// Both detectors see every event; touchMode decides which of them changes anything.
			gestureDetector.onTouchEvent(event);
			scaleDetector.onTouchEvent(event);
		}

		return true;
	}



	public void setInterceptTouch(boolean intercept){
		interceptTouch = intercept;
	}

	@Override
	public void moveBottomEdge(int step) {
		// Each edge move goes to the frame handler first, then the listener, if any, is notified.
		scroller.moveBottomEdge(step);
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

	@Override
	public void moveTopEdge(int step) {
		scroller.moveTopEdge(step);
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

	@Override
	public void moveRightEdge(int step) {
		scroller.moveRightEdge(step);
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

	@Override
	public void moveLeftEdge(int step) {
		scroller.moveLeftEdge(step);
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

	@Override
	public void onDragEnd() {
		scroller.handleEnd();
	}

	@Override
	public void onTap() {
		// A confirmed tap goes through onClick with this view as the source.
		onClick(this);
	}

	@Override
	public void handleTouch(MotionEvent event) {
		// Mode 3 is set even when the swap target is busy or absent, so later MOVE and UP still go
		// to it.
		touchMode = 3;
		if(swapTableView != null && swapTableView.isIdle()){
			swapTableView.startSwap(this, event);
		}
	}

	@Override
	public void onTouchMove(MotionEvent e) {
		if(swapTableView != null){
			swapTableView.updateSwap(e);
		}
	}

	@Override
	public void onTouchUp(MotionEvent e) {
		if(swapTableView != null){
			swapTableView.endSwap(e);
		}
	}

	@Override
	public void setBounds(int startLeft, int startTop, int stopLeft, int stopTop) {
        // Offsets come from the size change between start and stop positions; the content is moved
        // by them, and moveBy later subtracts them from what it stores.
        float[] offsets = JigsawDataTools.halfSizes(stopLeft - startLeft, stopTop - startTop);
        dragOffsetX = offsets[0];
        dragOffsetY = offsets[1];
        clampTranslation(dragOffsetX, dragOffsetY);

        if (scrollListener != null) {
            scrollListener.onScroll();
        }
	}

	public void setRounded(float radius){
		roundedRadius = radius;
		// Zero gives a plain square colour; any other value gives a filled rounded rect with the
		// same x and y radius on all four corners.
		if (radius == 0.0f) {
			frameLayout.setBackgroundColor(itemData.getBgColor());
		}else {
			ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
			drawable.getPaint().setStyle(Paint.Style.FILL);
			drawable.getPaint().setColor(itemData.getBgColor());

            frameLayout.setBackgroundDrawable(drawable);
		}

		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

	@Override
	public View getView() {
		return this;
	}

	public void setKeyboardManager(JigsawKeyboardController keyboardManager) {
		this.keyboardManager = keyboardManager;
	}

	public void setMetroClickAble(boolean metroClickAble) {
		this.metroClickable = metroClickAble;
	}

	/**
	 * Kept here rather than given to View, so it fires only through onClick after a confirmed tap,
	 * not through View's own click handling.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public boolean hasEditText() {
		return editTextView != null;
	}

	@Override
	public void onClick(View v) {
		// buildItemViews sets the view clickable. The listener runs first, then the keyboard opens
		// when an editable text exists, which relies on keyboardManager having been set.
		if (isClickable()) {
			if (clickListener != null) {
				clickListener.onClick(this);
			}
			if ( editTextView != null) {
				// The keyboard starts with the current text and the text's font, or with no font.
				FontKeyboardView.Params params = KeyboardFactory.create(editTextView.getText().toString());
				if (clickedTextData.getFontResItem() != null) {
					params.fontGuid = clickedTextData.getFontResItem().guid;
				} else {
					params.fontGuid = null;
				}

				keyboardManager.showKeyboard(new JigsawKeyboardController.KeyboardCallback() {
					@Override
					public void onDismiss() {  }

					@Override
					public void onTextChanged(String text) {
						// Each change updates the view and the item data, then refits the font to
						// the text box, whose pixel size is its fractional rect times baseSize.
						editTextView.setText(text);
						clickedTextData.setContent(text);
						editTextView.adjustTextSize(viewWidth, viewHeight , clickedTextData,
								Math.round(clickedTextData.getRectF().height() * baseSize), Math.round(clickedTextData.getRectF().width() * baseSize));
					}
				}, params);
			}
		}
	}

	@Override
	public void setOnScrollerListener(JigsawScrollableView.ScrollerListener listener) {
		this.scrollListener = listener;
	}

    @Override
    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

	/**
	 * Only affects later buildItemViews calls.
	 */
	public void setInitLocationInfo(boolean locationInfo){
		initLocation = locationInfo;
	}

}
