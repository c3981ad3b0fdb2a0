/*
 * Shows fonts as a horizontally scrolling row of fixed-size "Aa" samples, each tagged with its
 * guid. setSelectedFont rebuilds the row from the store's installed font items on every call, then
 * marks one. A tap marks the tapped font and reports its guid to the listener, while a mark set
 * from code reports nothing.
 */
package us.renbenix.april.module.view.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.store.PgStoreSdkApi;

/**
 * The font list of the keyboard: the system font, then the installed fonts, each written in
 * itself and tagged with its guid.
 */
public class FontView extends FrameLayout {

    public static class Fonts {
        /**
         * The system font: no installed font has this guid.
         */
        public static final String DEFAULT = "default";
    }

    public interface OnFontSelectedListener {
        void onFontSelected(String fontGuid);
    }

    private final LinearLayout row;
    private OnFontSelectedListener listener;

    public FontView(Context context) {
        this(context, null);
    }

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        scrollView.addView(row);
        addView(scrollView);
    }

    /**
     * Lists the fonts installed now and marks the given one.
     */
    public void setSelectedFont(String fontGuid) {
        // Removes the previous samples, so each call reflects any fonts installed since the last
        // one.
        row.removeAllViews();
        addFont(Fonts.DEFAULT, Typeface.DEFAULT);
        for (PGProductItem font : PgStoreSdkApi.getInstance().getInstalledItems(PGFontAPI.FONT_TYPE)) {
            Typeface typeface = PGFontAPI.getInstance().getTypeface(font.itemGuid);
            // A font whose typeface cannot be loaded is left out, so its guid matches no sample.
            if (typeface != null) {
                addFont(font.itemGuid, typeface);
            }
        }
        // A guid that matches no sample leaves every sample unmarked.
        select(fontGuid == null ? Fonts.DEFAULT : fontGuid);
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    private void addFont(String guid, Typeface typeface) {
        TextView font = new TextView(getContext());
        font.setText("Aa");
        font.setTypeface(typeface);
        font.setGravity(Gravity.CENTER);
        font.setBackgroundResource(R.drawable.menu_item_bg);
        font.setTag(guid);
        font.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the font before notifying, so the row already shows the new selection when
                // the listener runs.
                select((String) v.getTag());
                if (listener != null) {
                    listener.onFontSelected((String) v.getTag());
                }
            }
        });
        int size = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_item_size);
        // Square samples, the same size as the keyboard's alignment and colour choices.
        row.addView(font, new LinearLayout.LayoutParams(size, size));
    }

    private void select(String guid) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // guid is never null here, because setSelectedFont replaces null with DEFAULT and taps
            // pass a sample's tag.
            row.getChildAt(i).setSelected(guid.equals(row.getChildAt(i).getTag()));
        }
    }
}
