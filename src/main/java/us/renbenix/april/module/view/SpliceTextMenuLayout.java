/*
 * Turns taps on the options of an inflated menu into SpliceRatioType values for a registered
 * listener, reading each option's ratio from its view tag.
 */
package us.renbenix.april.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.SpliceRatioType;
import us.renbenix.april.module.view.menu.AnimatorMenuLayout;

public class SpliceTextMenuLayout extends AnimatorMenuLayout implements View.OnClickListener {

    private RatioChangeListener ratioChangeListener;

    public SpliceTextMenuLayout(Context context) {
        super(context);
        initViews();
    }

    public SpliceTextMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SpliceTextMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public View getBottomLayout() {
        return null;
    }

    public void setOnRatioChangeListener(RatioChangeListener ratioChangeListener) {
        this.ratioChangeListener = ratioChangeListener;
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.splice_menu_layout, this, true);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        int childCount = root.getChildCount();
        // Only direct children of the root get this listener. Views nested inside them do not.
        for (int i = 0; i < childCount; i++) {
            root.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tag is never read, so a bad tag only fails once a listener is
        // set.
        if (ratioChangeListener != null) {
            // The tag must be a String that names a SpliceRatioType constant exactly. valueOf
            // throws IllegalArgumentException for any other name and NullPointerException for a
            // null tag.
            final SpliceRatioType ratioType = SpliceRatioType.valueOf((String) v.getTag());
            ratioChangeListener.onRatioChanged(ratioType);
        }
    }

    public interface RatioChangeListener {
        public void onRatioChanged(SpliceRatioType ratioType);
    }
}
