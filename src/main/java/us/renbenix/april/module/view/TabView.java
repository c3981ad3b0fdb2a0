/*
 * Stacks an ImageView above a centred TextView in a vertical, centred LinearLayout. The setters
 * pass resource ids, colours and sizes straight to the two children.
 */
package us.renbenix.april.module.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab of an icon over its name.
 */
public class TabView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public TabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    /**
     * Takes a drawable resource id.
     */
    public void setIcon(int drawable) {
        iconView.setImageResource(drawable);
    }

    /**
     * Takes a string resource id, not the text itself.
     */
    public void setText(int text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float sp) {
        // The size is in scale-independent pixels, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
