/*
 * Builds a horizontal row of text menu entries separated by thin divider views, and tracks which
 * entry is selected. setMenus rebuilds the children and keeps a separate list of just the text
 * entries, which getCurrentIndex and indexOfView search. A tap or selectIndex first notifies the
 * change listener, then moves the selection; only a tap also notifies the click listener
 * afterwards. setMenus must run before either index lookup, because that list is created there.
 */
package us.renbenix.april.module.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;

public class PosterLinearLayout extends LinearLayout {

    /**
     * Called after the selection has moved, and only for taps, never for selectIndex.
     */
    private OnClickListener menuClickListener;
    /**
     * Called before the selection moves, for taps and for selectIndex alike, so at that moment
     * selectedView still holds the previous entry.
     */
    private OnClickListener menuChangeClickListener;
    private String[] menus;
    private View selectedView;

    /**
     * One shared instance serves every text entry that setMenus creates.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuChangeClickListener != null) {
                menuChangeClickListener.onClick(v);
            }

            setSelectedView(v);
            if (menuClickListener != null) {
                menuClickListener.onClick(v);
            }
        }
    };

    /**
     * Keeps at most one entry selected by clearing the previous one before marking the new one; v
     * must not be null.
     */
    private void setSelectedView(View v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        v.setSelected(true);
        selectedView = v;
    }

    public PosterLinearLayout(Context context) {
        super(context);
    }

    public PosterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuClickListener(OnClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setOnMenuChangeClickListener(OnClickListener onMenuChange) {
        this.menuChangeClickListener = onMenuChange;
    }

    public void selectFirst() {
        selectIndex(0);
    }

    /**
     * Returns -1 before any selection, because the list holds no null entry.
     */
    public int getCurrentIndex() {
        return menuViews.indexOf(selectedView);
    }

    public void selectIndex(int index) {
        View view = null;
        int childIndex = -1;
        // Counts only TextView children, so dividers are skipped: with children laid out as entry,
        // divider, entry, divider, entry, index 2 matches child 4. An out-of-range index leaves
        // the selection and both listeners untouched.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                childIndex++;
                if (childIndex == index) {
                    view = child;
                    break;
                }
            }
        }
        if (view != null) {
            if (menuChangeClickListener != null) {
                menuChangeClickListener.onClick(view);
            }

            setSelectedView(view);
        }
    }

    public int indexOfView(View view) {
        return menuViews.indexOf(view);
    }

    /**
     * Text entries in display order, without dividers; null until setMenus runs.
     */
    private List<View> menuViews;

    public void setMenus(String[] menus) {
        this.menus = menus;
        removeAllViews();
        menuViews = new ArrayList<>();
        int width = AppEnvironment.getInstance().getScreenWidth();
        int lineWidth = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_line_width);
        int lineHeight = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_line_height);
        // Sized so three entries and two dividers fill the screen width. For example, a 1080 px
        // screen with 2 px lines gives (1080 - 4) / 3 = 358 px per entry.
        LayoutParams textParams = new LayoutParams((width - lineWidth * 2) / 3, LayoutParams.MATCH_PARENT);
        // A single params object is shared by every divider, just as textParams is shared by every
        // entry.
        LayoutParams lineParams = new LayoutParams(lineWidth, lineHeight);
        for (int i = 0; i < this.menus.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(this.menus[i]);
            textView.setTextColor(getResources().getColorStateList(R.color.poster_menu_bottom_text));
            textView.setOnClickListener(itemClickListener);
            menuViews.add(textView);
            addView(textView, textParams);

            // Dividers go only between entries, so n entries get n - 1 dividers.
            if (i != this.menus.length - 1) {
                View view = new View(getContext());
                view.setBackgroundColor(getResources().getColor(R.color.poster_menu_line));
                addView(view, lineParams);
            }
        }
    }
}
