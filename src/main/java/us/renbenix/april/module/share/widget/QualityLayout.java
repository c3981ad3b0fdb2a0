/*
 * Lets the user set the export quality and shows it in a preview. BarView turns a lifted touch
 * into a level index, and pick stores that level through ActivityToggleHandler, rescales the
 * quality bitmap into the preview view and dismisses. dismiss reports the stored quality, not a
 * passed value, so a background tap reports the unchanged setting. The bar reads the stored
 * quality on every draw, so this layout keeps no quality field of its own.
 */
package us.renbenix.april.module.share.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.ActivityToggleHandler;
import us.renbenix.april.module.R;
import us.renbenix.april.module.share.AnimExtendImageView;
import us.renbenix.april.module.share.Quality;

/**
 * The quality picker: the photo at the chosen quality over a dark background, and a bar with a
 * tick for each level. Picking a tick stores the quality and closes the picker; a tap beside the
 * bar closes it unchanged.
 */
public class QualityLayout extends FrameLayout {
    /**
     * The number of ticks on the bar; touch indices are clamped to 0 through LEVELS - 1 before
     * Quality.get is called.
     */
    private static final int LEVELS = 5;

    public interface OnQualityListener {
        void onQualityChanged(Quality quality);
    }

    public View background;
    public View shareLayout;
    private OnQualityListener listener;
    private AnimExtendImageView previewView;
    private Bitmap qualityBitmap;

    public QualityLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.share_quality_layout, this, true);
        background = findViewById(R.id.quality_background);
        shareLayout = findViewById(R.id.quality_panel);
        BarView barView = AppEnvironment.findView(this, R.id.quality_bar);
        // The bar calls back through owner to read the quality and to pick, so owner must be set
        // before the bar draws or handles touches.
        barView.owner = this;
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnQualityListener(OnQualityListener listener) {
        this.listener = listener;
    }

    public void setPreviewView(AnimExtendImageView previewView) {
        this.previewView = previewView;
    }

    public void setQualityBitmap(Bitmap bitmap) {
        qualityBitmap = bitmap;
    }

    Quality getQuality() {
        return ActivityToggleHandler.getQuality(getContext());
    }

    void pick(Quality quality) {
        ActivityToggleHandler.setQuality(getContext(), quality);
        // If either the preview view or the bitmap is missing, the preview is left unchanged, but
        // the quality is still stored and the picker still closes.
        if (previewView != null && qualityBitmap != null) {
            // The two returned values are used as the width and height of the scaled preview.
            int[] size = quality.getQualityPreviewSize(qualityBitmap.getWidth(), qualityBitmap.getHeight());
            // Passing false turns off bilinear filtering, so the preview is scaled without
            // smoothing.
            previewView.setImageBitmap(Bitmap.createScaledBitmap(qualityBitmap, size[0], size[1], false));
        }
        dismiss();
    }

    public void dismiss() {
        if (listener != null) {
            listener.onQualityChanged(getQuality());
        }
    }

    /**
     * The bar: its ticks from QualityScaleBar, the marker on the stored quality.
     */
    public static class BarView extends View {
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final ScaleItem item = new ScaleItem();
        QualityLayout owner;
        QualityScaleBar scaleBar;

        public BarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            markerPaint.setColor(getResources().getColor(R.color.share_tick_selected));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Leaves a tenth of the width at each end. For example, w = 500 gives a margin of 50
            // and a bar 400 pixels long starting at x = 50, a third of the way down the view.
            float margin = w / 10f;
            float density = getResources().getDisplayMetrics().density;
            int color = getResources().getColor(R.color.share_tick);
            // The lengths are dp values multiplied by density, so the bar keeps the same physical
            // size on any screen.
            scaleBar = new QualityScaleBar(margin, h / 3f, w - 2 * margin, LEVELS, 12 * density, 2 * density,
                    color, color, Math.round(14 * density), Math.round(8 * density));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // scaleBar is only created in onSizeChanged, so nothing is drawn before the first
            // layout.
            if (scaleBar == null) {
                return;
            }
            scaleBar.draw(canvas);
            // Places the marker on the tick for the stored quality's value, read again on every
            // frame.
            item.setX(scaleBar.xAt(owner.getQuality().getValue()));
            canvas.drawCircle(scaleBar.xOf(item), getHeight() / 3f, 8 * getResources().getDisplayMetrics().density, markerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && scaleBar != null) {
                // Only the finger lift picks a level. Clamping indexAt's result means a lift past
                // either end of the bar picks the first or last level.
                int index = Math.max(0, Math.min(LEVELS - 1, scaleBar.indexAt(event.getX())));
                owner.pick(Quality.get(index));
            }
            // Returning true consumes ACTION_DOWN, so the later events of the gesture, including
            // ACTION_UP, are delivered to this view.
            return true;
        }
    }
}
