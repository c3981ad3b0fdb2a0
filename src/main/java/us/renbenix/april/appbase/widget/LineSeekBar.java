/*
 * Draws a horizontal seek bar from three drawables, a background track, a fill and a thumb, and
 * maps touch input to an integer progress between minValue and maxValue. Drags move the progress
 * in steps whose size depends on finger speed, so slow drags give finer control. A quick tap with
 * no step animates the progress to the tapped point, using a Scroller over progress values
 * advanced from onDraw. Each change reaches the SeekChangeListener as start, changing and finished
 * events. Layout direction is read once, at construction.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.bappbase.R;
import us.renbenix.common.log.Logger;

public class LineSeekBar extends View {
    /**
     * Upper bound in ms between down and up for a release to count as a tap.
     */
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();

    private int minValue = 0;
    private int maxValue = 100;
    private int currentProgress = 0;
    private Drawable progressDrawable = AppEnvironment.getInstance().getDrawable(R.drawable.seek_bar_progress);
    private Drawable progressBgDrawable = AppEnvironment.getInstance().getDrawable(R.drawable.seek_bar_progress_bg);
    private int progressHeight = AppEnvironment.getInstance().dpToPx(4.0f);
    private Drawable thumbDrawable = AppEnvironment.getInstance().getDrawable(R.drawable.seek_bar_thumb);
    /**
     * Speed below which a drag counts as slow, compared in isSlowMove against the tracker's
     * pixels-per-second velocity.
     */
    private final int velocityThreshold = AppEnvironment.getInstance().dpToPx(20.0f);
    /**
     * Scales drag distance in slow mode, and also divides the step threshold to widen it in slow
     * mode.
     */
    private float fineSeekFactor = 0.2f;
    /**
     * Duration in ms of the tap-to-seek animation.
     */
    private int clickScrollTime = 1500;
    /**
     * Set from the layout direction at construction only; false mirrors the fill, the drag
     * direction and the tap mapping.
     */
    boolean leftToRight = true;

    private boolean autoScrolling;
    private SeekChangeListener seekChangeListener;
    private Scroller scroller;
    private TouchSeekHandler touchHandler;
    private VelocityTracker velocityTracker;

    public LineSeekBar(Context context) {
        this(context, null);
    }

    public LineSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchHandler = new TouchSeekHandler();
        velocityTracker = VelocityTracker.obtain();

        leftToRight = !RtlUtils.isRtlLayout();
    }

    /**
     * getIndexCount lists only the attributes actually set, so any attribute that is absent keeps
     * the field default above.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineSeekBar, defStyle, 0);

        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.LineSeekBar_min) {
                minValue = a.getInteger(attr, minValue);
            } else if (attr == R.styleable.LineSeekBar_max) {
                maxValue = a.getInteger(attr, maxValue);
            } else if (attr == R.styleable.LineSeekBar_progress) {
                currentProgress = a.getInteger(attr, currentProgress);
            } else if (attr == R.styleable.LineSeekBar_progressHeight) {
                progressHeight = a.getDimensionPixelSize(attr, progressHeight);
            } else if (attr == R.styleable.LineSeekBar_progressDrawable) {
                progressDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.LineSeekBar_progressBgDrawable) {
                progressBgDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.LineSeekBar_thumbDrawable) {
                thumbDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.LineSeekBar_clickScrollTime) {
                clickScrollTime = a.getInteger(attr, clickScrollTime);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = measureHeight(heightMeasureSpec);
        int measureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    /**
     * The minimum is the larger of the track height and the thumb's minimum height. UNSPECIFIED
     * uses that minimum, AT_MOST takes the smaller of the minimum and the limit, and EXACTLY takes
     * the given size. onMeasure then passes the result on as an exact height.
     */
    private int measureHeight(int heightMeasureSpec) {
        int minHeight = progressHeight;
        if (thumbDrawable != null) {
            minHeight = Math.max(minHeight, thumbDrawable.getMinimumHeight());
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = minHeight;
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(heightSize, height);
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        return height;
    }

    /**
     * Track, fill and thumb are each centred vertically in the padded height by translating the
     * canvas and drawing the drawable at the origin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int startPadding = RtlUtils.getPaddingStart(this);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int centerY = getPaddingTop() + height / 2;
        // draw progressbar
        progressBgDrawable.setBounds(0, 0, getProgressLength(), progressHeight);
        canvas.save();
        canvas.translate(startPadding, centerY - progressHeight / 2);
        progressBgDrawable.draw(canvas);
        canvas.restore();

        // Example: track length 600 px, progress 25, min 0, max 100 gives a 150 px fill.
        int fillWidth = (int) (getProgressLength() * ((float) (currentProgress - minValue) / getProgressSize()));
        int startX;
        if (leftToRight) {
            startX = startPadding;
        } else {
            // In right-to-left layout the fill is anchored at the end padding and grows leftward.
            startX = getMeasuredWidth() - getPaddingEnd() - fillWidth;
        }
        progressDrawable.setBounds(0, 0, fillWidth, progressHeight);
        canvas.save();
        canvas.translate(startX, centerY - progressHeight / 2);
        progressDrawable.draw(canvas);
        canvas.restore();

        // auto scrolling
        if (autoScrolling) {
            if (scroller.computeScrollOffset()) {
                notifySeekChanging(scroller.getCurrX());
            } else {
                autoScrolling = false;
                notifySeekFinished(scroller.getCurrX());
            }
        }

        // draw thumb
        int width = thumbDrawable.getIntrinsicWidth();
        height = thumbDrawable.getIntrinsicHeight();
        // The thumb is centred on the fill's leading end: the fill's right edge in left-to-right
        // layout, its left edge otherwise.
        startX = (leftToRight ? (startPadding + fillWidth) : startX) - width / 2;
        thumbDrawable.setBounds(0, 0, width, height);
        canvas.save();
        canvas.translate(startX, centerY - height / 2);
        thumbDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Out-of-range values are logged and ignored, and progress stays unchanged.
     */
    public void setProgress(int progress) {
        if (progress >= minValue && progress <= maxValue) {
            currentProgress = progress;
            invalidate();
        } else {
            Logger.e("progress is illegal");
        }
    }

    public int getProgress() {
        return currentProgress;
    }

    public int getMax() {
        return maxValue;
    }

    public int getMin() {
        return minValue;
    }

    public int getProgressSize() {
        return maxValue - minValue;
    }

    /**
     * Velocity is recorded before the handler runs, so isSlowMove sees the latest motion. Always
     * returns true, so this view keeps the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleVelocityTracker(event);

        return touchHandler.handleTouch(event);
    }

    private void notifySeekStart() {
        if (seekChangeListener != null) {
            seekChangeListener.onSeekStart();
        }
    }

    /**
     * Converts pixels to progress units. Example: track 600 px, range 100, dx 30 px at normal
     * speed gives 5; in slow mode 0.2 × 30 × 100 / 600 gives 1. The cast truncates toward zero,
     * and right-to-left negates the result.
     */
    private void moveProgressBy(float dx) {
        int distance;
        double px;
        float factor = isSlowMove() ? fineSeekFactor : 1;
        px = factor * dx * getProgressSize() / getProgressLength();
        distance = (int) ((leftToRight ? 1 : -1) * px);
        // The result is clamped to [minValue, maxValue].
        int progress = Math.max(Math.min(distance + getProgress(), maxValue), minValue);

        Logger.d("LineSeekBar :preformChangeMove: progress = " + progress);
        notifySeekChanging(progress);
    }

    private void notifySeekChanging(int progress) {
        setProgress(progress);
        if (seekChangeListener != null) {
            seekChangeListener.onSeekChanging(progress);
        }
    }

    private void notifySeekFinished(int progress) {
        setProgress(progress);
        if (seekChangeListener != null) {
            seekChangeListener.onSeekFinished(progress);
        }
    }

    private int getProgressLength() {
        return getMeasuredWidth() - RtlUtils.getPaddingStart(this) - RtlUtils.getPaddingEnd(this);
    }

    public void setOnSeekChangeListener(SeekChangeListener changeListener) {
        seekChangeListener = changeListener;
    }

    /**
     * With no tracker, as after a cancel, a move counts as fast.
     */
    private boolean isSlowMove() {
        return velocityTracker != null && Math.abs(velocityTracker.getXVelocity()) < velocityThreshold;
    }

    /**
     * Down starts fresh tracking, move adds the sample and computes velocity per 1000 ms (pixels
     * per second), and cancel releases the tracker. Up is not handled here, so the velocity of the
     * last move is kept.
     */
    private void handleVelocityTracker(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.d("LineSeekBar :handleVelocityTracker: ACTION_DOWN");
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.d("LineSeekBar :handleVelocityTracker: ACTION_MOVE");
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
    }

    /**
     * Pixels a slow drag must exceed before a step is taken. Example: 600 px track, range 100 and
     * factor 0.2 give ceil(30) = 30 px, while getValidSeekDistance gives 6 px, about one progress
     * unit at normal speed.
     */
    private int getFineSeekDistance() {
        return (int) Math.ceil(Math.abs((double) getProgressLength() / getProgressSize() / fineSeekFactor));
    }

    private int getValidSeekDistance() {
        return (int) Math.ceil(Math.abs((double) getProgressLength() / getProgressSize()));
    }

    public class TouchSeekHandler {
        /**
         * Finger x at the last applied step, so each step is measured from there rather than from
         * the previous event.
         */
        private float lastX = 0;
        /**
         * True once any drag step has been applied in this gesture; a gesture that stepped never
         * counts as a tap.
         */
        private boolean stepped;

        public boolean handleTouch(MotionEvent event) {
            float x = event.getX();
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                notifySeekStart();
                lastX = x;
                stepped = false;
            }

            if (action == MotionEvent.ACTION_MOVE) {
                int fineDiff = getFineSeekDistance();
                int validDiff = getValidSeekDistance();
                int diffRestraint = isSlowMove() ? fineDiff : validDiff;

                float dx = x - lastX;
                // Small moves are not consumed: lastX stays put, so distance builds up until it
                // passes the threshold.
                if (Math.abs(dx) > diffRestraint) {
                    moveProgressBy(dx);
                    lastX = x;
                    stepped = true;
                }
            }

            if (action == MotionEvent.ACTION_UP && !stepped && event.getEventTime() - event.getDownTime() < tapTimeout) {
                // A tap scrolls the thumb to the tapped point over clickScrollTime; onDraw reports
                // each step and the finish.
                float offset = leftToRight ? x - RtlUtils.getPaddingStart(LineSeekBar.this)
                        : getMeasuredWidth() - RtlUtils.getPaddingStart(LineSeekBar.this) - x;
                // Example: a tap 300 px past the start padding on a 600 px track with range 0 to
                // 100 gives target 50.
                int target = minValue + Math.round(offset * getProgressSize() / getProgressLength());
                target = Math.max(Math.min(target, maxValue), minValue);
                // Scrolls from the current progress, using the Scroller's x axis as the progress
                // axis.
                scroller.startScroll(getProgress(), 0, target - getProgress(), 0, clickScrollTime);
                autoScrolling = true;
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Also reached by a slow tap, or by a tap after a step. A tap that started the
                // auto scroll reports its finish from onDraw instead.
                notifySeekFinished(getProgress());
            }
            return true;
        }
    }

    public interface SeekChangeListener {
        void onSeekStart();

        void onSeekChanging(int progress);

        void onSeekFinished(int progress);
    }

    /**
     * Empty implementations, so a caller can override only the events it needs.
     */
    public static class SeekChangeAdapter implements SeekChangeListener {
        @Override
        public void onSeekStart() {
        }

        @Override
        public void onSeekChanging(int progress) {
        }

        @Override
        public void onSeekFinished(int progress) {
        }
    }
}
