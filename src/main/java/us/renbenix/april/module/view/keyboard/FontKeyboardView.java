/*
 * Builds a hidden vertical panel from up to four optional rows, chosen by the package-private
 * constructor's flags: a text field, a FontView, alignment buttons and colour swatches. bind fills
 * the rows from Params and stores the callback, and from then on each user edit is forwarded to
 * it. The binding flag silences the text watcher while bind writes the field, so text set from
 * code is not reported as an edit. Rows that were not built stay null, and every method checks for
 * that.
 */
package us.renbenix.april.module.view.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.keyboard.JigsawKeyboardController;

/**
 * The keyboard that edits a text and picks its font. The other keyboards are built from the same
 * rows: the text field, the fonts, the alignments and the colours.
 */
public class FontKeyboardView extends LinearLayout {
    /**
     * Each name serves as the button text and as the tag that onAlignChanged receives and that
     * Params.align is matched against.
     */
    static final String[] ALIGNS = {"LEFT", "CENTER", "RIGHT", "FILL"};
    /**
     * Colour ints used as swatch tags. A Params.color is marked only when it equals one of them.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFFB300, 0xFF43A047, 0xFF1E88E5,
            0xFF8E24AA, 0xFF757575};

    /**
     * What the keyboard opens with. A colour or an alignment asks for a keyboard that offers it.
     */
    public static class Params {
        public String text;
        public String fontGuid;
        /**
         * Boxed, so that null can leave the colour row's marks unchanged.
         */
        public Integer color;
        public String align;
    }

    private EditText textField;
    private FontView fontView;
    private LinearLayout alignRow;
    private LinearLayout colorRow;
    private JigsawKeyboardController.KeyboardCallback callback;
    /**
     * True only while bind is writing the rows.
     */
    private boolean binding;

    public FontKeyboardView(Context context) {
        this(context, null);
    }

    public FontKeyboardView(Context context, AttributeSet attrs) {
        // The public form builds only the text field and the fonts.
        this(context, attrs, true, true, false, false);
    }

    FontKeyboardView(Context context, AttributeSet attrs, boolean text, boolean font, boolean align, boolean color) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.menu_background);
        // The panel starts hidden, and nothing in this class shows it.
        setVisibility(GONE);
        if (text) {
            textField = new EditText(context);
            textField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips the change that bind's setText makes.
                    if (!binding && callback != null) {
                        callback.onTextChanged(s.toString());
                    }
                }
            });
            addView(textField);
        }
        if (font) {
            fontView = new FontView(context);
            fontView.setOnFontSelectedListener(new FontView.OnFontSelectedListener() {
                @Override
                public void onFontSelected(String fontGuid) {
                    // No binding check is needed here, because setSelectedFont marks a font
                    // without calling this listener.
                    if (callback != null) {
                        callback.onFontChanged(fontGuid);
                    }
                }
            });
            addView(fontView);
        }
        if (align) {
            alignRow = new LinearLayout(context);
            for (String each : ALIGNS) {
                TextView button = new TextView(context);
                button.setText(each);
                button.setGravity(Gravity.CENTER);
                addChoice(alignRow, button, each);
            }
            addView(alignRow);
        }
        if (color) {
            colorRow = new LinearLayout(context);
            for (int each : COLORS) {
                View swatch = new View(context);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(each);
                drawable.setStroke(AppEnvironment.getInstance().dpToPx(1), Color.LTGRAY);
                swatch.setBackground(drawable);
                addChoice(colorRow, swatch, each);
            }
            addView(colorRow);
        }
    }

    private void addChoice(final LinearLayout row, View choice, Object tag) {
        choice.setTag(tag);
        choice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the chosen child first, even when no callback is bound.
                mark(row, v.getTag());
                if (callback == null) {
                    return;
                }
                // Rows are told apart by identity. alignRow's tags are Strings and colorRow's tags
                // are Integers, so each cast matches its row.
                if (row == alignRow) {
                    callback.onAlignChanged((String) v.getTag());
                } else {
                    callback.onColorChanged((Integer) v.getTag());
                }
            }
        });
        int size = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_item_size);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.texture_icon_margin);
        row.addView(choice, params);
    }

    private static void mark(LinearLayout row, Object tag) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // equals works for both kinds of row, because an Integer tag equals a boxed int of the
            // same value.
            child.setSelected(child.getTag().equals(tag));
            // Choices that are not selected are dimmed.
            child.setAlpha(child.isSelected() ? 1f : 0.6f);
        }
    }

    /**
     * Shows params and sends the edits to callback from now on.
     */
    public void bind(Params params, JigsawKeyboardController.KeyboardCallback callback) {
        // Set before any row is written, so the text watcher stays quiet. params must not be null.
        binding = true;
        this.callback = callback;
        if (textField != null) {
            // A null text empties the field.
            textField.setText(params.text);
        }
        if (fontView != null) {
            fontView.setSelectedFont(params.fontGuid);
        }
        // A null align or color leaves that row's marks as they were.
        if (alignRow != null && params.align != null) {
            mark(alignRow, params.align);
        }
        if (colorRow != null && params.color != null) {
            mark(colorRow, params.color);
        }
        binding = false;
    }
}
