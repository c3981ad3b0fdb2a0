/*
 * Builds two equal-width text buttons in code and sends their clicks to one listener, choosing the
 * callback from the button that was hit and the current mode. The mode button's label names the
 * mode it would switch to, and a click only asks for that switch; the indicator does not change
 * its own mode, so the owner calls setPreviewMode once it has acted. Both buttons are enabled only
 * while bindPreviewSource gets a non-empty cursor.
 */
package us.renbenix.april.module.preview.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.renbenix.april.module.R;
import us.renbenix.april.module.preview.model.PreviewCursor;
import us.renbenix.april.module.preview.model.PreviewMode;

/**
 * The picker's bar: a button that switches to the preview (or back to the picker) and a next
 * button with the count of picked photos. Both are off while no photo is picked.
 */
public class PosterPreviewIndicator extends LinearLayout implements View.OnClickListener {

    public interface OnIndicatorListener {
        void onPreviewRequested();

        void onNextRequested();

        void onSelectRequested();
    }

    private final TextView modeButton;
    private final TextView nextButton;
    private OnIndicatorListener listener;
    private PreviewMode mode = PreviewMode.SELECT;

    public PosterPreviewIndicator(Context context) {
        this(context, null);
    }

    public PosterPreviewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        modeButton = addButton(context);
        nextButton = addButton(context);
        // The constructor sets the starting state: the SELECT label, a count of 0, and both
        // buttons off as if no cursor were bound.
        setPreviewMode(PreviewMode.SELECT);
        setCountNext(0);
        bindPreviewSource(null);
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        // 12 dp turned into pixels; at a density of 2.0 this is 24 px on each side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        // ColorStateList uses the first state set that matches: a disabled button gets the first
        // colour, and the empty set matches every other state.
        button.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{0xFFBDBDBD, 0xFF1E88E5}));
        button.setOnClickListener(this);
        // A width of 0 with weight 1 gives each of the two buttons half of the row.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnIndicatorListener(OnIndicatorListener listener) {
        this.listener = listener;
    }

    public void bindPreviewSource(PreviewCursor cursor) {
        // A null cursor and an empty one both count as nothing picked.
        boolean picked = cursor != null && !cursor.isEmpty();
        modeButton.setEnabled(picked);
        nextButton.setEnabled(picked);
    }

    public void setCountNext(int countNext) {
        nextButton.setText(getContext().getString(R.string.preview_next, countNext));
    }

    public void setPreviewMode(PreviewMode mode) {
        this.mode = mode;
        // In PREVIEW the label offers the way back to selecting; in any other mode it offers the
        // preview.
        modeButton.setText(mode == PreviewMode.PREVIEW ? R.string.preview_select : R.string.preview_preview);
    }

    @Override
    public void onClick(View v) {
        // A click on a disabled button, or with no listener set, is dropped.
        if (listener == null || !v.isEnabled()) {
            return;
        }
        if (v == nextButton) {
            listener.onNextRequested();
        } else if (mode == PreviewMode.PREVIEW) {
            listener.onSelectRequested();
        } else {
            listener.onPreviewRequested();
        }
    }
}
