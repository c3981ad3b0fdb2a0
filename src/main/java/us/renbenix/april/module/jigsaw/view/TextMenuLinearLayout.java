/*
 * Switches between two child panels, found by the ids input and font, with slide animations.
 * Clicks on the layout itself go to one of two listeners, depending on which panel is current.
 * currentPage is 1 for the font panel and 2 for the input panel. Each show method sets it first,
 * so click routing follows the call even when the panels are missing or already in place. The
 * child views are looked up lazily and cached.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import us.renbenix.april.appbase.common.AnimationEndListener;
import us.renbenix.april.appbase.geometry.ViewAnimator;
import us.renbenix.april.module.R;

public class TextMenuLinearLayout extends LinearLayout {

    private View inputView;
    private View fontView;
    private OnClickListener clickListener;
    private OnClickListener inputClickListener;
    /**
     * A value of 1 routes clicks to clickListener and 2 routes them to inputClickListener; any
     * other value drops them.
     */
    public int currentPage = 1;

    private OnClickListener clickDispatcher = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentPage == 1) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            } else if (currentPage == 2) {
                if (inputClickListener != null) {
                    inputClickListener.onClick(v);
                }
            }
        }
    };

    public TextMenuLinearLayout(Context context) {
        super(context);
        // Registers the dispatcher through super, because this class's own setOnClickListener only
        // stores a listener.
        super.setOnClickListener(clickDispatcher);
    }

    public TextMenuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(clickDispatcher);
    }

    public TextMenuLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnClickListener(clickDispatcher);
    }

    public void showInputPanel() {
        currentPage = 2;
        findViews();
        int duration = getContext().getResources().getInteger(R.integer.three_hundred_animator_time);
        if (fontView != null && inputView != null) {
            // Runs only when the input panel is hidden, so repeated calls do not replay the
            // animation.
            if (inputView.getVisibility() == GONE) {
                // fontView is set to GONE only when its slide ends, so it stays visible while it
                // moves out.
                ViewAnimator.translate(fontView, 0.0F, 0.0F, 0.0F, -100.0F, duration,
                        new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                fontView.setVisibility(GONE);
                            }
                        });
                // Made visible before its slide starts so the animation can be seen.
                inputView.setVisibility(VISIBLE);
                ViewAnimator.translate(inputView, 0.0F, 0.0F, 100.0F, 0.0F, duration, null);
            }

        }
    }

    public void showFontPanel() {
        currentPage = 1;
        findViews();
        int duration = getContext().getResources().getInteger(R.integer.three_hundred_animator_time);
        if (inputView != null && fontView != null) {
            // Mirror of showInputPanel, running only when the font panel is hidden.
            if (fontView.getVisibility() == GONE) {
                ViewAnimator.translate(inputView, 0.0F, 0.0F, 0.0F, 100.0F, duration,
                        new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                inputView.setVisibility(GONE);
                            }
                        });
                fontView.setVisibility(VISIBLE);
                ViewAnimator.translate(fontView, 0.0F, 0.0F, -100.0F, 0.0F, duration, null);
            }
        }
    }


    /**
     * Caches each child after the first successful lookup; a null result is retried on the next
     * call.
     */
    public void findViews() {
        if (inputView == null) {
            inputView = findViewById(R.id.input);
        }
        if (fontView == null) {
            fontView = findViewById(R.id.font);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setInputClickListener(OnClickListener inputClickListener) {
        this.inputClickListener = inputClickListener;
    }


}
