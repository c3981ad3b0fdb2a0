package us.renbenix.april.module.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.widget.LineSeekBar;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawColor;
import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * The background menu: a row of colour swatches over a row of icons (the colour lists, then the
 * textures). Icons are tagged with their JigsawColor constant and swatches with their colour. A
 * texture's opacity slider opens in a panel over the menu's top bar.
 */
public class BackgroundTextureMenuLayout extends AnimatorMenuLayout {
    private final List<View> iconViews = new ArrayList<>();
    private final LinearLayout colorRow;
    private final View opacityPanel;
    private final LineSeekBar seekBar;
    private final int itemSize;
    private final int itemMargin;
    private View quitView;
    private View selectedIcon;
    private View.OnClickListener iconClickListener;
    private View.OnClickListener colorClickListener;
    private View menuTopLayout;
    private View maskView;

    public BackgroundTextureMenuLayout(Context context) {
        super(context);
        itemSize = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_item_size);
        itemMargin = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.texture_icon_margin);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.menu_background);
        colorRow = new LinearLayout(context);
        content.addView(scroller(colorRow));
        LinearLayout iconRow = new LinearLayout(context);
        content.addView(scroller(iconRow));
        addView(content);

        TextView quit = new TextView(context);
        quit.setText(R.string.edit_done);
        quit.setGravity(Gravity.CENTER);
        quitView = quit;
        iconRow.addView(quit, itemParams());
        List<Enum> tags = new ArrayList<>();
        for (JigsawColor.bgList list : JigsawColor.bgList.values()) {
            tags.add(list);
        }
        for (JigsawColor.bgTexture texture : JigsawColor.bgTexture.values()) {
            tags.add(texture);
        }
        for (Enum tag : tags) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (tag instanceof JigsawColor.bgTexture) {
                icon.setImageResource(((JigsawColor.bgTexture) tag).getDrawable());
            } else {
                icon.setImageDrawable(swatch(((JigsawColor.bgList) tag).getBgColorArray()[1].getColor(), false));
            }
            icon.setTag(tag);
            icon.setOnClickListener(internalIconListener);
            iconViews.add(icon);
            iconRow.addView(icon, itemParams());
        }

        opacityPanel = LayoutInflater.from(context).inflate(R.layout.bg_texture_opacity_panel, null);
        seekBar = (LineSeekBar) opacityPanel.findViewById(R.id.opacity_seek_bar);
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public View getBottomLayout() {
        return null;
    }

    private HorizontalScrollView scroller(View row) {
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(row);
        return scrollView;
    }

    private LinearLayout.LayoutParams itemParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.setMargins(itemMargin, itemMargin / 2, 0, itemMargin / 2);
        return params;
    }

    private GradientDrawable swatch(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(AppEnvironment.getInstance().dpToPx(selected ? 3 : 1),
                selected ? Color.rgb(0x2E, 0x7D, 0xF6) : Color.LTGRAY);
        return drawable;
    }

    private final View.OnClickListener internalIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iconClickListener != null) {
                iconClickListener.onClick(v);
            }
            selectIcon(v);
        }
    };

    private final View.OnClickListener internalColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectColor((JigsawData.BackgroundColor) v.getTag());
            if (colorClickListener != null) {
                colorClickListener.onClick(v);
            }
        }
    };

    private void selectIcon(View icon) {
        if (selectedIcon != null) {
            selectedIcon.setSelected(false);
            selectedIcon.setBackground(null);
        }
        selectedIcon = icon;
        if (icon != null) {
            icon.setSelected(true);
            icon.setBackground(swatch(Color.TRANSPARENT, true));
        }
    }

    private void selectColor(JigsawData.BackgroundColor color) {
        for (int i = 0; i < colorRow.getChildCount(); i++) {
            View child = colorRow.getChildAt(i);
            boolean selected = child.getTag().equals(color);
            child.setSelected(selected);
            child.setBackground(swatch(((JigsawData.BackgroundColor) child.getTag()).getColor(), selected));
        }
    }

    public void setIconClickListener(View.OnClickListener listener) {
        this.iconClickListener = listener;
    }

    public void setColorClickListener(View.OnClickListener listener) {
        this.colorClickListener = listener;
    }

    public void setQuitClickListener(View.OnClickListener listener) {
        quitView.setOnClickListener(listener);
    }

    public void setOnSeekChangeListener(LineSeekBar.SeekChangeListener listener) {
        seekBar.setOnSeekChangeListener(listener);
    }

    public void setMenuTopLayout(View menuTopLayout) {
        this.menuTopLayout = menuTopLayout;
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
    }

    /**
     * Selects the texture of the drawable, or with no texture the colour list holding color, and
     * shows its colours. Returns the selected icon's index, or -1.
     */
    public int selectBackground(int drawable, JigsawData.BackgroundColor color) {
        Enum found = null;
        for (View icon : iconViews) {
            Enum tag = (Enum) icon.getTag();
            if (drawable != 0 ? tag instanceof JigsawColor.bgTexture && ((JigsawColor.bgTexture) tag).getDrawable() == drawable
                    : tag instanceof JigsawColor.bgList && contains(((JigsawColor.bgList) tag).getBgColorArray(), color)) {
                found = tag;
                break;
            }
        }
        if (found == null) {
            clearSelection();
            return -1;
        }
        setColorDrawableArray(JigsawColor.getColorArray(found), color);
        int index = getItemIndex(found);
        selectIcon(iconViews.get(index));
        return index;
    }

    private static boolean contains(JigsawData.BackgroundColor[] colors, JigsawData.BackgroundColor color) {
        for (JigsawData.BackgroundColor each : colors) {
            if (each.equals(color)) {
                return true;
            }
        }
        return false;
    }

    public void clearSelection() {
        selectIcon(null);
        selectColor(null);
    }

    public int getItemIndex(Enum tag) {
        for (int i = 0; i < iconViews.size(); i++) {
            if (iconViews.get(i).getTag() == tag) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSelected(Enum tag) {
        return selectedIcon != null && selectedIcon.getTag() == tag;
    }

    public void setColorDrawableArray(JigsawData.BackgroundColor[] colors, JigsawData.BackgroundColor selected) {
        colorRow.removeAllViews();
        for (JigsawData.BackgroundColor color : colors) {
            View swatch = new View(getContext());
            swatch.setTag(color);
            swatch.setOnClickListener(internalColorListener);
            colorRow.addView(swatch, itemParams());
        }
        selectColor(selected);
    }

    public boolean isOpacityPanelShowing() {
        return opacityPanel.getParent() != null;
    }

    /**
     * Puts the slider over the menu's top bar; the mask keeps touches off the table, and a tap on
     * it closes the slider.
     */
    public void showOpacityPanel(RelativeLayout overlay) {
        if (isOpacityPanelShowing()) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlay.addView(opacityPanel, params);
        if (menuTopLayout != null) {
            menuTopLayout.setVisibility(INVISIBLE);
        }
        if (maskView != null) {
            maskView.setVisibility(VISIBLE);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOpacityPanel();
                }
            });
        }
    }

    public void hideOpacityPanel() {
        if (!isOpacityPanelShowing()) {
            return;
        }
        ((ViewGroup) opacityPanel.getParent()).removeView(opacityPanel);
        if (menuTopLayout != null) {
            menuTopLayout.setVisibility(VISIBLE);
        }
        if (maskView != null) {
            maskView.setOnClickListener(null);
            maskView.setVisibility(GONE);
        }
    }

    public void setSeekBarValue(int value) {
        seekBar.setProgress(value);
    }
}
