/*
 * Fakes progress for work of unknown length by chaining three linear animations of the bar's
 * progress property: to 70% of max over 1 s, then to 90% over 20 s, then to max over 0.5 s. Each
 * stage's end listener starts the next one, and state records which stage is running. finish()
 * jumps from stage 1 or 2 straight to the last stage, starting from wherever progress stands. Only
 * the final stage resets state to 0 and calls the ProgressListener.
 */
package us.renbenix.april.appbase.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import us.renbenix.common.log.Logger;

/**
 * 具有模拟进度的ProgressBar
 * 如果在进程中调用了完成,进度就会直接迅速升至max,代表进度完成.
 * 适合不确定进度时间的情况(如加载过程),让用户有目的感.
 */
public class AutoProgressBar extends ProgressBar {
    private int state = 0; // 状态:0 = 未运行,1 = 第一阶段,2 = 第二阶段(稳定进度) 3 = 第三阶段
    /**
     * Animator.cancel() calls onAnimationCancel and then onAnimationEnd. The flag makes that end
     * callback skip the next stage, then resets itself, because this one listener instance is
     * reused by every run.
     */
    private Animator.AnimatorListener firstStageListener = new AnimatorListenerAdapter() {
        private boolean cancelled = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                // Cleared before the next stage begins, so animateProgress can store the new
                // stage's animator.
                animator = null;
                startSecondStage();
            } else {
                cancelled = false;
            }
        }
    };
    private Animator.AnimatorListener secondStageListener = new AnimatorListenerAdapter() {
        private boolean cancelled = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                animator = null;
                startFinalStage();
            } else {
                cancelled = false;
            }
        }
    };
    private ProgressListener progressListener;
    private ObjectAnimator animator;

    /**
     * Has no cancel flag: its end callback always resets state and notifies, whether the animation
     * finished or was cancelled.
     */
    private Animator.AnimatorListener finalStageListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animator = null;
            state = 0;
            if (progressListener != null) {
                progressListener.onProgressComplete();
            }
        }
    };

    public AutoProgressBar(Context context) {
        super(context);
    }


    public AutoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Cancels whichever stage is running, resets progress to 0 and starts again from stage 1.
     */
    public void restart() {
        cancelAnimator(animator);
        setProgress(0);
        startFirstStage();
    }

    public void finish() {
        if (isRunning()) {
            switch (state) {
                case 1:
                case 2:
                case 0:
                    cancelAnimator(animator);
                    startFinalStage(); // 完成也要调用,listener需要期到通知
                    break;
                case 3:
                    // nothing to do
                    break;
            }
        }
    }

    public boolean isRunning() {
        return state != 0;
    }

    private void startFirstStage() {
        state = 1;
        // Example: max 100 gives a target of 70; max 15 gives 10, since 10.5 is truncated.
        animateProgress((int) (getMax() * 0.7), 1000, firstStageListener);
    }

    private void startSecondStage() {
        state = 2;
        // The slow second stage keeps the bar creeping toward 90% while the work is still
        // unfinished.
        animateProgress((int) (getMax() * 0.9), 20000, secondStageListener);
    }

    private void startFinalStage() {
        state = 3;
        animateProgress(getMax(), 500, finalStageListener);
    }

    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void animateProgress(int endProgress, long duration, Animator.AnimatorListener listener) {
        int start = getProgress();
        if (start < endProgress) {
            // Animates through ProgressBar's progress property, so each frame goes through
            // setProgress.
            animator = ObjectAnimator.ofInt(this, "progress", start, endProgress);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(listener);
            animator.setDuration(duration);
            animator.start();
        } else {
            Logger.d("AutoProgressBar :processProgress: complete !!!");
            // When progress is already at or past the target, the stage's end callback runs at
            // once with a null animation, so the chain still moves on. For example, progress 95 of
            // 100 at the second stage leads straight to the final stage.
            listener.onAnimationEnd(null);
        }
    }

    public interface ProgressListener {
        void onProgressComplete();
    }
}
