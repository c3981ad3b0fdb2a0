/*
 * Shows one photo cell of a poster layout: a full-size JigsawImageView whose matrix, bitmap, item
 * data, drag and tap handling are passed to a JigsawFrameConfig. A GestureDetector turns touches
 * into three paths. A scroll reports drag start once and then raw-coordinate deltas to
 * dragListener, a single tap goes to frameConfig.onTap, and a long press starts a frameConfig drag
 * that onTouchEvent then feeds with MOVE and UP. Edge moves go to a frame handler chosen by
 * setLayoutScroll, and each notifies the scroll listener. Clicks pass a level check before the
 * outer listener is called.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.frame.JigsawFrameConfig;
import us.renbenix.april.module.jigsaw.frame.FrameOperable;
import us.renbenix.april.module.jigsaw.scroll.AspectFrameHandler;
import us.renbenix.april.module.jigsaw.scroll.FreeFrameHandler;
import us.renbenix.april.module.jigsaw.scroll.FrameHandler;
import us.renbenix.april.module.jigsaw.swap.SwapItem;
import us.renbenix.april.module.jigsaw.swap.SwapTarget;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;

public class JigsawPosterFrameImageView extends FrameImageView implements SwapItem, FrameOperable,
		ImageItemView, us.renbenix.april.module.jigsaw.operation.FrameOperable {

	private JigsawImageView imageView;
	private JigsawScrollableView.ScrollerListener scrollListener;
	private FrameLayout.LayoutParams imageLayoutParams;

    /**
     * Chosen by setLayoutScroll; null for fixed layouts, in which case edge moves only notify the
     * listener.
     */
    private FrameHandler scroller;  //框架滚动响应对象
	private GestureDetector gestureDetector;
	private JigsawPhotoTableView photoTableView;
	private ImageItemView.ClickLevelListener clickLevelListener;
	private View.OnClickListener clickListener;
	/**
	 * Given to frameConfig in place of the caller's listener. onLevelUp is asked only when
	 * onLevelDown returns true, and only when both return true does the click stop there.
	 * Otherwise the view is raised to the top of the table view and the caller's listener runs.
	 */
	private View.OnClickListener internalClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//当点击某个条目的时候，由于有层级界面的关系，所以点击某个处于低层级的界面，需要先切换到高层级的界面
			boolean handle = (clickLevelListener != null && clickLevelListener.onLevelDown(JigsawPosterFrameImageView.this)
							&& clickLevelListener.onLevelUp(JigsawPosterFrameImageView.this));

			if (!handle) {
				if (photoTableView != null) {
					photoTableView.setToViewGroupTop(JigsawPosterFrameImageView.this);
				}
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		}
	};

	/**
	 * Makes onDragStart fire once per gesture. Reset on ACTION_UP and ACTION_CANCEL.
	 */
	private boolean scrolled = false; //已经滚动过
	/**
	 * Set by a long press; while true, MOVE and UP go to frameConfig's drag handling. It is
	 * cleared on UP or CANCEL.
	 */
	private boolean longPressed = false;


	public JigsawPosterFrameImageView(Context context) {
		super(context);
		initViews();
	}

	public JigsawPosterFrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public JigsawPosterFrameImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	private void initViews(){
		imageView = new JigsawImageView(context);
		imageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(imageView, imageLayoutParams);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
			// Raw screen coordinates of the last event, so the deltas do not shift as the view
			// itself moves.
			float lastRawX = 0.0f;
			float lastRawY = 0.0f;
			@Override
			public boolean onDown(MotionEvent e) {
				lastRawX = e.getRawX();
				lastRawY = e.getRawY();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
				if(!scrolled){
					if (dragListener != null) {
						dragListener.onDragStart(JigsawPosterFrameImageView.this);
					}
					scrolled = true;
				}
				// Delta from the previous event, not from the start of the gesture.
				float dx = e2.getRawX() - lastRawX;
				float dy = e2.getRawY() - lastRawY;
				if(dragListener != null){
					dragListener.onDragMove(dx, dy);
				}
				lastRawX = e2.getRawX();
				lastRawY = e2.getRawY();
				return true;
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Fires on the first tap without waiting to rule out a double tap.
				frameConfig.onTap();
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				handleTouch(e);
				longPressed = true;
			}
		});

        // frameConfig drives the inner image view; most public methods below forward to it.
        frameConfig = new JigsawFrameConfig(context, imageView);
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
		// The cast requires PhotoItemData; returns null when no data is set.
		PhotoItemData data = (PhotoItemData) frameConfig.getJigsawItemData();
		return  data != null ? data.getUri() : null;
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
	public void setOnClickLevelListener(ClickLevelListener listener) {
		this.clickLevelListener = listener;
	}

    @Override
    public void setDragEnable(boolean dragEnable) {
        frameConfig.setDragEnable(dragEnable);
    }

    @Override
	public void moveBottomEdge(int step) {
		// With no handler (fixed layout) only the listener is notified.
		if (scroller != null) {
			scroller.moveBottomEdge(step);
		}
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

    @Override
	public void moveTopEdge(int step) {
		if (scroller != null) {
			scroller.moveTopEdge(step);
		}
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

    @Override
	public void moveRightEdge(int step) {
		if (scroller != null) {
			scroller.moveRightEdge(step);
		}
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

    @Override
	public void moveLeftEdge(int step) {
		if (scroller != null) {
			scroller.moveLeftEdge(step);
		}
		if (scrollListener != null) {
			scrollListener.onScroll();
		}
	}

    @Override
	public void onDragEnd() {
		if (scroller != null) {
			scroller.handleEnd();
		}
	}

    @Override
	public void onTap() {
		frameConfig.onTap();
	}

    @Override
	public void handleTouch(MotionEvent event) {
		// A long press starts frameConfig's drag rather than a swap here; the swap target is held
		// by the inner image view.
		frameConfig.onDragStart(event);
	}

    @Override
	public void onTouchMove(MotionEvent e) {
        frameConfig.onDrag(e);
	}

    @Override
	public void onTouchUp(MotionEvent e) {
        frameConfig.onDragEnd(e);
	}

    @Override
	public void setBounds(int startLeft, int startTop, int stopLeft, int stopTop) {
		frameConfig.setOffset(startLeft, startTop, stopLeft, stopTop);
	}

    @Override
	public void setOnScrollerListener(JigsawScrollableView.ScrollerListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public JigsawData.JigsawItemData getJigsawItemData() {
		return frameConfig.getJigsawItemData();
	}

    /**
     * 当有数据填入的时候，页面数据做以下调整
     */
	public void setJigsawItemData(JigsawData.JigsawItemData jigsawItemData) {
		// The photo view mode is set before the data is passed on.
		imageView.setPhotoViewMode(3);
        frameConfig.setJigsawItemData(jigsawItemData);
    }

	@Override
	public View getView() {
		return this;
	}
	@Override
	public void resetContent() {
		frameConfig.resetImage();
	}
	@Override
	public void fitContent() {
		frameConfig.fitLayout();
	}
	@Override
	public void clearContent() {
		frameConfig.clearLayout();
	}

	@Override
	public void setSwapTableView(SwapTarget swapTarget) {
		// Forwarded to the inner image view; this view keeps no swap target itself.
		imageView.setSwapTableView(swapTarget);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Unmasked, so only plain MOVE, UP and CANCEL match. Pointer actions carrying an index are
		// not handled here.
		switch (event.getAction()){
		case MotionEvent.ACTION_MOVE:
			if(longPressed){
				onTouchMove(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Runs before the detector sees UP, so dragListener gets onDragEnd once and the next
			// scroll starts a new drag.
			if(dragListener != null){
				if(scrolled){
					dragListener.onDragEnd();
					scrolled = false;
				}
			}
			if (longPressed) {
				onTouchUp(event);
				longPressed = false;
			}
			break;
		}
		// The result comes from the detector; onDown returns true, so the rest of the gesture
		// keeps arriving.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepts the children's touches unless the parent table view allows them for this
		// view.
		return !isInterceptable();
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// frameConfig always gets internalClickListener; the given listener, which may be null, is
		// called only from it.
		frameConfig.setOnClickListener(internalClickListener);
		this.clickListener = listener;
	}

	@Override
	public float getDragItem_Width() {
		return imageView.getWidth();
	}

	@Override
	public float getDragItem_Height() {
		return imageView.getHeight();
	}

	@Override
	public void getVisibleRect(Rect rect) {
		imageView.getGlobalVisibleRect(rect);
	}

	public void setShapeImageSource(Bitmap bitmap){
        imageView.setShapeImageSource(bitmap);
	}

	public void setLayoutScroll(JigsawData.JigsawLayoutType layoutType){
			// Any other layout type leaves the current handler unchanged.
			if(layoutType == JigsawData.JigsawLayoutType.free){
				scroller = new FreeFrameHandler(this);
			}else if(layoutType == JigsawData.JigsawLayoutType.apectresizable){
				scroller = new AspectFrameHandler(this);
			}else if(layoutType == JigsawData.JigsawLayoutType.fixed){
				scroller = null;
			}
	}

	//进行图片初始化操作
	public void setPhotoRect(Rect rect, Bitmap bitmap, boolean isImageChanged, Matrix matrix, boolean fill){
        frameConfig.setImageData(rect, bitmap, isImageChanged, matrix, fill);
	}

	public void setJigsawPhotoTableView(JigsawPhotoTableView photoTableView){
		this.photoTableView = photoTableView;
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

	public void setIsViewFixed(boolean viewFixed) {
		this.viewFixed = viewFixed;
	}

	private boolean isInterceptable() {
		// The parent must be a JigsawTouchTableView, or this cast throws.
		JigsawTouchTableView vp = (JigsawTouchTableView) getParent();
		return vp != null && vp.canIntercept(this);
	}
}
