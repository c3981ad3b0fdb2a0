/*
 * A menu layout whose row of option views is filled by addOption and whose selected state is set
 * by select. Each option carries a tag that select compares against.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.renbenix.april.module.R;
import us.renbenix.april.module.view.menu.AnimatorMenuLayout;

/**
 * A bottom menu of one row of labelled options; the picked one shows as selected.
 */
class OptionsMenuLayout extends AnimatorMenuLayout {
    private final LinearLayout options;

    OptionsMenuLayout(Context context) {
        super(context);
        // The row is looked up once, so the layout from getLayout must hold R.id.menu_options.
        options = (LinearLayout) findViewById(R.id.menu_options);
    }

    @Override
    public int getLayout() {
        return R.layout.menu_options_layout;
    }

    @Override
    public View getBottomLayout() {
        return null;
    }

    void addOption(String label, Object tag, View.OnClickListener listener) {
        // The option is inflated without a parent, so its layout params are given when it is
        // added: wrap width and full row height.
        TextView option = (TextView) inflate(getContext(), R.layout.menu_option_item, null);
        option.setText(label);
        option.setTag(tag);
        option.setOnClickListener(listener);
        options.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Marks the option with this tag as picked; null clears the mark.
     */
    void select(Object tag) {
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            // Tags match by equals, so every option with an equal tag is marked.
            option.setSelected(tag != null && tag.equals(option.getTag()));
        }
    }
}
