/*
 * Wraps one text child under a border view that stays transparent until showBorder is called. The
 * child is either a platform TextView or a FillTextView, chosen by setUseFillText. Text setters go
 * to whichever child exists and ignore calls the other mode cannot use. setLayoutParams grows this
 * frame by padding and gives the child the caller's size inset by margins, so the border surrounds
 * the text with space around it.
 */
package us.renbenix.april.module.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import us.renbenix.april.module.R;

/**
 * Hosts either a TextView or a FillTextView, plus a border overlay. setUseFillText must run
 * exactly once before any setter or setLayoutParams. Each setter only reaches the child that mode
 * created.
 */
public class FrameTextView extends FrameLayout {

    /**
     * Read from a dimension resource. setLayoutParams adds it to this frame's width and height.
     */
    protected int padding; // 文本框四周的padding

    private TextView textView;
    private FillTextView fillTextView;
    private View frameView;

    private boolean useFillText;
    private ViewGroup.LayoutParams framedParams;
    private int framedWidth;
    private int framedHeight;

    public FrameTextView(Context context) {
        this(context, null);
        readPadding();
    }

    public FrameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readPadding();
    }

    public FrameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readPadding();
    }

    protected void readPadding() {
        padding = getContext().getResources().getDimensionPixelSize(R.dimen.poster_text_padding);
    }

    /**
     * Only FillTextView has a fixed row width, so in TextView mode this call does nothing.
     */
    public void setFontWidth(int width) {
        if (useFillText) {
            fillTextView.setFontWidth(width);
        }
    }

    public void setText(String text) {
        if (useFillText) {
            fillTextView.setContent(text);
        } else {
            textView.setText(text);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * In TextView mode the size is in sp, as with TextView.setTextSize(float). FillTextView treats
     * it as pixels.
     */
    public void setTextSize(float size) {
        if (useFillText) {
            fillTextView.setFontSize(size);
        } else {
            textView.setTextSize(size);
        }
    }

    public void setTextColor(int textColor) {
        if (useFillText) {
            fillTextView.setFontColor(textColor);
        } else {
            textView.setTextColor(textColor);
        }
    }

    public void setGravity(int gravity) {
        if (!useFillText) {
            textView.setGravity(gravity);
        }
    }

    public void setLines(int lines) {
        if (!useFillText) {
            textView.setLines(lines);
        }
    }

    public void setUseFillText(boolean useFillText) {
        this.useFillText = useFillText;
        if (useFillText) {
            fillTextView = new FillTextView(getContext());
            addView(fillTextView);
        } else {
            textView = new TextView(getContext());
            addView(textView);
        }

        frameView = new View(getContext());
        frameView.setBackgroundResource(R.drawable.frame_edit_bg);
        // Alpha 0 hides the border but keeps it laid out, so showBorder and hideBorder only change
        // alpha.
        frameView.setAlpha(0);
        // Added last, so FrameLayout draws the border above the text child.
        addView(frameView);
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        if (!useFillText) {
            textView.setIncludeFontPadding(includeFontPadding);
        }
    }

    /**
     * In fill mode unit is not used, and size reaches FillTextView as pixels.
     */
    public void setTextSize(int unit, float size) {
        if (useFillText) {
            fillTextView.setFontSize(size);
        } else {
            textView.setTextSize(unit, size);
        }
    }

    public void showBorder() {
        frameView.setAlpha(1);
    }

    public void hideBorder() {
        frameView.setAlpha(0);
    }

    public void setTypeface(Typeface typeface) {
        if (useFillText) {
            fillTextView.setFontTypeface(typeface);
        } else {
            textView.setTypeface(typeface);
        }
    }

    public CharSequence getText() {
        if (useFillText) {
            // Returns the String held by FillTextView, which is null until setText runs in that
            // mode.
            return fillTextView.getContent();
        } else {
            return textView.getText();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Width and height are checked too, so a caller who edits the same object's size gets
        // padding applied again to the new values. For example, a framed width of 210 changed to
        // 300 becomes 310.
        if (params == framedParams && params.width == framedWidth && params.height == framedHeight) {
            super.setLayoutParams(params);
            return;
        }
        // Odd padding gives one less than half rounded down, so 11 gives 4. An 11px larger frame
        // then leaves 4px on the left and top and 7px on the right and bottom.
        int realPadding = padding % 2 == 0 ? padding / 2 : padding / 2 - 1;
        // Built from the caller's width and height before they are enlarged below, so the child
        // keeps the requested size.
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(params.width, params.height);
        textParams.leftMargin = realPadding;
        textParams.rightMargin = realPadding;
        textParams.topMargin = realPadding;
        textParams.bottomMargin = realPadding;

        if (useFillText) {
            fillTextView.setLayoutParams(textParams);
        } else {
            textView.setLayoutParams(textParams);
        }

        // params must be MarginLayoutParams. It is changed in place; passing the same object back
        // unchanged keeps it. Example: padding 10 and width 200 give a 210 frame with a 5px margin
        // on each side of the child.
        MarginLayoutParams lp = (MarginLayoutParams) params;
        lp.width += padding;
        lp.height += padding;
        // Shifting the left and top margins by the child's inset keeps the child where the caller
        // placed it. The right and bottom margins stay as given.
        lp.leftMargin -= realPadding;
        lp.topMargin -= realPadding;
        framedParams = params;
        framedWidth = lp.width;
        framedHeight = lp.height;
        super.setLayoutParams(params);
    }
}
