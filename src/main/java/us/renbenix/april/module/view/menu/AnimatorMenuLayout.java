package us.renbenix.april.module.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;

/**
 * A bottom menu that slides up into a container when shown and slides out of it when hidden.
 */
public abstract class AnimatorMenuLayout extends FrameLayout {
    private boolean showing;

    public AnimatorMenuLayout(Context context) {
        this(context, null);
    }

    public AnimatorMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatorMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayout() != 0) {
            LayoutInflater.from(context).inflate(getLayout(), this, true);
        }
    }

    /**
     * The layout inflated into the menu, or 0 when the menu inflates its own.
     */
    public abstract int getLayout();

    /**
     * A bar under the menu that slides with it, or null.
     */
    public abstract View getBottomLayout();

    public void show(ViewGroup container) {
        showing = true;
        animate().cancel();
        if (getParent() != container) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
        setTranslationY(getSlideDistance());
        animate().translationY(0).setDuration(getDuration()).withEndAction(null);
        View bottom = getBottomLayout();
        if (bottom != null) {
            bottom.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        showing = false;
        View bottom = getBottomLayout();
        if (bottom != null) {
            bottom.setVisibility(GONE);
        }
        animate().translationY(getSlideDistance()).setDuration(getDuration()).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!showing && getParent() != null) {
                    ((ViewGroup) getParent()).removeView(AnimatorMenuLayout.this);
                }
            }
        });
    }

    public boolean isShowing() {
        return showing && getParent() != null;
    }

    private float getSlideDistance() {
        return getHeight() > 0 ? getHeight() : AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_bottom_height);
    }

    private int getDuration() {
        return AppEnvironment.getInstance().getInteger(R.integer.fast_animator_time);
    }
}
