/*
 * Sizes and scales a shadow image so it reaches past its FrameLayout parent by an amount set by
 * scaleRatio, then centers it on the parent with an optional offset. Each size change runs
 * updateLayout. That reads the parent's layout-param size, lets applyScale pick the image's size
 * and view scale, measures the image at that size, and positions it in applyTranslation.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FreeShadowImageView extends ImageView {
	
	private boolean isRect = false;
	
	private int parentWidth = 1;
	private int parentHeight= 1;
	private int scaledWidth = 1;
	private int scaledHeight= 1;
	private float scaleRatio = 1.5f;
	
	private FrameLayout.LayoutParams layoutParams;
	private FrameLayout.LayoutParams parentLayoutParams;
	private final int maxSize = 600;
	private float translation = 0;
	
	public FreeShadowImageView(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
	}

	public void updateLayout() {
		readParentSize();
		applyScale();
	}
	
	public void setIsRect(boolean isRect) {
		this.isRect = isRect;
	}
	
	public void setScaleRatio(float ratio) {
		scaleRatio = ratio;
	}
	
	/**
	 * Needs updateLayout to have run first, since it writes into the layout params stored there.
	 */
	public void setTranslation(float trans) {
		translation = trans;
		applyTranslation();
	}
	
	private void readParentSize() {
		// Uses the parent's layout-param width and height rather than its measured size, so the
		// parent needs explicit pixel sizes there.
		FrameLayout parent = (FrameLayout) getParent();
		parentLayoutParams = (FrameLayout.LayoutParams) parent.getLayoutParams();
		parentWidth = parentLayoutParams.width;
		parentHeight = parentLayoutParams.height;
		
		layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
	}
	
	private void applyScale() {
		// This length is added to both dimensions: half of width plus height, times the growth
		// past 1. For example, a 200x200 parent at 1.5 gives 100.
		float extra = (float) ((parentWidth + parentHeight) * 0.5 * (scaleRatio - 1));
		if (isRect) {
			// centerCrop to maxSize*maxSize
			if (parentWidth > parentHeight) {
				// The short side is measured at 600 and scaled up by the view scale. For 400x300
				// with extra 175: 726x600 at scale 0.79, about 575x475 on screen.
				float ratio = (parentWidth + extra) / (parentHeight + extra);
				scaledWidth = Math.round(ratio * maxSize);
				scaledHeight = maxSize;
				float scale = (parentHeight + extra) / maxSize;
				setScaleX(scale);
				setScaleY(scale);
			} else {
				float ratio = (parentHeight + extra) / (parentWidth + extra);
				scaledWidth = maxSize;
				scaledHeight = Math.round(ratio * maxSize);
				float scale = (parentWidth + extra) / maxSize;
				setScaleX(scale);
				setScaleY(scale);
			}
		} else {
			// Without isRect the image keeps the parent's size, and only the view scale enlarges
			// it.
			scaledWidth = parentWidth;
			scaledHeight = parentHeight;
			if (parentWidth > parentHeight) {
				// The long side scales by scaleRatio and the short side grows by extra. For
				// 400x300 at 1.5: X 1.5 (to 600), Y about 1.58 (to 475).
				float scale = extra / parentHeight + 1;
				setScaleX(scaleRatio);
				setScaleY(scale);
			} else {
				float scale = extra / parentWidth + 1;
				setScaleX(scale);
				setScaleY(scaleRatio);
			}
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
		onMeasure(widthSpec, heightSpec);

		applyTranslation();
		
		layoutParams.width = scaledWidth;
		layoutParams.height = scaledHeight;
	}
	
	private void applyTranslation() {
		int xOffset = (int) translation;
		// The vertical offset follows the image's aspect: for 726x600, an x offset of 10 gives a y
		// offset of 12.
		int yOffset = (int) ((float) scaledWidth / scaledHeight * xOffset);
		// Centers on the parent, rounding by adding 0.5 before the int cast. For parent width 400
		// and image width 726, -163 plus 0.5 truncates to -162, and adding x offset 10 gives -152.
		final int left = (int) ((parentWidth - scaledWidth) * 0.5f + 0.5f) + xOffset;
		final int top = (int) ((parentHeight - scaledHeight) * 0.5f + 0.5f) + yOffset;
		layout(left, top, left + scaledWidth, top + scaledHeight);
		layoutParams.leftMargin = xOffset;
		layoutParams.topMargin = yOffset;
	}
}
