/*
 * Runs the jigsaw background menu. It builds a picker for textures and colors and routes the
 * picker's icon, color, slider and quit callbacks back into this class. Each choice is applied to
 * the touch table view and then synced into the shared jigsaw data. Opacity is kept per picker
 * index as a 0–100 percent, while the table view takes a 0–255 alpha, so values are converted in
 * both directions. The index set by the last icon click decides which map entry later slider moves
 * overwrite.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.april.appbase.widget.LineSeekBar;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawColor;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.view.menu.BackgroundTextureMenuLayout;

public class BackgroundTextureMenu extends BaseMenu {
    private Context context;
    private ViewGroup container;
    private JigsawData jigsawData;
    private BackgroundTextureMenuLayout menuLayout;
    /**
     * Percent opacity for each picker item index. Entries are added only when a texture is
     * restored or the slider moves; getOpacityFor falls back to 50 for any index without one.
     */
    private Map<Integer, Integer> opacityByIndex = new HashMap<>();
    private RelativeLayout overlayLayout;
    /**
     * Index of the last clicked icon. It stays 0 until the first icon click, so a slider move
     * before any click is stored under index 0.
     */
    private int selectedIndex;
    private JigsawEditTableView tableView;

    public BackgroundTextureMenu(Context context, ViewGroup container, RelativeLayout overlayLayout, View menuTopLayout, JigsawEditTableView tableView, View interceptMaskView) {
        this.context = context;
        this.container = container;
        this.overlayLayout = overlayLayout;
        this.tableView = tableView;
        this.jigsawData = tableView.getJigsawTouchTableView().getJigsawData();
        this.menuLayout = new BackgroundTextureMenuLayout(this.context);
        this.menuLayout.setIconClickListener(this.iconClickListener);
        this.menuLayout.setColorClickListener(this.colorClickListener);
        this.menuLayout.setOnSeekChangeListener(this.seekChangeListener);
        this.menuLayout.setMenuTopLayout(menuTopLayout);
        this.menuLayout.setMaskView(interceptMaskView);
        this.menuLayout.setQuitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundTextureMenu.this.hide();
            }
        });
        // Restores the current background into the picker so the menu opens with it selected. This
        // must run after the listeners and jigsawData are set, because applyBackground reads both
        // the layout and the data.
        applyBackground(this.jigsawData.getBgTexture(), this.jigsawData.getBgColor());
    }

    // 透明度为0-100的百分比
    private void applyTexture(int drawable, int opacity) {
        // Percent becomes a 0–255 alpha, for example 50 -> round(0.5 * 255) = round(127.5) = 128.
        // A drawable of 0 is passed through unchanged, and the final argument is fixed at 1.0f.
        this.tableView.getJigsawTouchTableView().setBgTexture(drawable, Math.round((opacity / 100.0f) * 255.0f), 1.0f);
        // The view is updated first, then its state is copied into jigsawData so the two stay in
        // step.
        syncJigsawData(this.jigsawData, this.tableView);
    }

    /**
     * Inverse of the alpha conversion, for example 128 -> round(50.196) = 50, so the default 50
     * survives a round trip.
     */
    private int toPercent(float opacity) {
        return Math.round((opacity / 255.0f) * 100.0f);
    }

    /**
     * Chooses one of three cases. A nonzero texture is selected, and its stored alpha is recorded
     * as a percent under the index the layout returns. A zero texture with a color selects only
     * the color. With neither present, the selection is cleared.
     */
    public void applyBackground(int drawable, JigsawData.BackgroundColor color) {
        if (drawable != 0) {
            int index = this.menuLayout.selectBackground(drawable, color);
            int opacity = toPercent(this.jigsawData.getBgTextureOpacity());
            this.opacityByIndex.put(index, opacity);
        } else if (color != null) {
            this.menuLayout.selectBackground(drawable, color);
        } else {
            this.menuLayout.clearSelection();
        }
    }

    public int getOpacityFor(int index) {
        Integer opacity = this.opacityByIndex.get(index);
        return opacity == null ? 50 : opacity;
    }

    public void saveOpacity(int opacity) {
        this.opacityByIndex.put(this.selectedIndex, opacity);
    }

    @Override
    public void show() {
        this.menuLayout.show(this.container);
    }

    @Override
    public void hide() {
        // While the opacity panel is open, a hide call closes only the panel, so a second call is
        // needed to close the menu.
        if (this.menuLayout.isOpacityPanelShowing()) {
            this.menuLayout.hideOpacityPanel();
        } else {
            this.menuLayout.hide();
        }
    }

    @Override
    public boolean isActive() {
        // The menu reports itself inactive while the opacity panel is showing.
        return !this.menuLayout.isOpacityPanelShowing();
    }

    @Override
    public boolean isHidden() {
        return !this.menuLayout.isShowing();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_texture;
    }

    public View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is an enum constant. A bgList tag means a plain color group and a bgTexture
            // tag means a texture; any other tag only updates selectedIndex.
            Enum tag = (Enum) v.getTag();
            BackgroundTextureMenu.this.selectedIndex = BackgroundTextureMenu.this.menuLayout.getItemIndex(tag);
            JigsawData.BackgroundColor[] specs = JigsawColor.getColorArray(tag);
            if (tag instanceof JigsawColor.bgList) {
                JigsawColor.bgList color = (JigsawColor.bgList) tag;
                // Choosing a color group clears the texture by applying drawable 0 at 50 percent,
                // then uses the group's first color as the default.
                BackgroundTextureMenu.this.applyTexture(0, 50);
                JigsawData.BackgroundColor defaultColor = color.getBgColorArray()[0];
                BackgroundTextureMenu.this.menuLayout.setColorDrawableArray(specs, defaultColor);
                BackgroundTextureMenu.this.tableView.getJigsawTouchTableView().setBgColor(defaultColor);
                if (BackgroundTextureMenu.this.menuLayout.isOpacityPanelShowing()) {
                    BackgroundTextureMenu.this.menuLayout.hideOpacityPanel();
                }
                return;
            }
            if (tag instanceof JigsawColor.bgTexture) {
                // 再次点击已选中的纹理时切换透明度面板
                if (BackgroundTextureMenu.this.menuLayout.isSelected(tag)) {
                    if (BackgroundTextureMenu.this.menuLayout.isOpacityPanelShowing()) {
                        BackgroundTextureMenu.this.menuLayout.hideOpacityPanel();
                    } else {
                        BackgroundTextureMenu.this.menuLayout.showOpacityPanel(BackgroundTextureMenu.this.overlayLayout);
                    }
                    // The slider is set to the stored or default percent whether the panel has
                    // just opened or just closed.
                    int opacity = BackgroundTextureMenu.this.getOpacityFor(BackgroundTextureMenu.this.selectedIndex);
                    BackgroundTextureMenu.this.menuLayout.setSeekBarValue(opacity);
                    return;
                }
                if (BackgroundTextureMenu.this.menuLayout.isOpacityPanelShowing()) {
                    BackgroundTextureMenu.this.menuLayout.hideOpacityPanel();
                }
                JigsawColor.bgTexture texture = (JigsawColor.bgTexture) tag;
                // A texture picked again after switching away reuses the opacity remembered for
                // its index.
                int opacity = BackgroundTextureMenu.this.getOpacityFor(BackgroundTextureMenu.this.selectedIndex);
                BackgroundTextureMenu.this.applyTexture(texture.getDrawable(), opacity);
                JigsawData.BackgroundColor bgColor = texture.getBgColor();
                BackgroundTextureMenu.this.menuLayout.setColorDrawableArray(specs, bgColor);
                BackgroundTextureMenu.this.tableView.getJigsawTouchTableView().setBgColor(bgColor);
            }
        }
    };
    public View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Color swatches carry a BackgroundColor tag. It is applied to the view and then
            // synced into jigsawData.
            JigsawData.BackgroundColor color = (JigsawData.BackgroundColor) v.getTag();
            BackgroundTextureMenu.this.tableView.getJigsawTouchTableView().setBgColor(color);
            BackgroundTextureMenu.this.syncJigsawData(BackgroundTextureMenu.this.jigsawData, BackgroundTextureMenu.this.tableView);
        }
    };
    private LineSeekBar.SeekChangeListener seekChangeListener = new LineSeekBar.SeekChangeListener() {
        @Override
        public void onSeekStart() {
        }

        @Override
        public void onSeekChanging(int percent) {
            // Each slider step updates the view's alpha and stores the percent under
            // selectedIndex, for example 80 -> round(204.0) = 204.
            BackgroundTextureMenu.this.tableView.getJigsawTouchTableView().setBgTextureOpacity(Math.round((percent / 100.0f) * 255.0f));
            BackgroundTextureMenu.this.saveOpacity(percent);
        }

        @Override
        public void onSeekFinished(int percent) {
        }
    };
}
