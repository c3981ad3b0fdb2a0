/*
 * Runs the jigsaw sticker menu. It fills a layout with the stickers allowed for the current
 * locale. When a sticker is tapped, it rebuilds jigsaw data from the table view, appends a sticker
 * item placed at the table's mid-height, and refreshes the table. It then animates the newest item
 * view. Before adding, it counts the existing sticker items against the environment's maximum and
 * shows a toast with that maximum instead when the limit is reached. The Sticker enum maps each
 * entry to asset paths for its icon and its full image.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.StatisticsUtils;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PosterStickerItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterIconFrame;
import us.renbenix.april.module.view.menu.StickMenuLayout;

/**
 * @ClassName: StickMenu
 * @Package us.renbenix.april.module.jigsaw.menu
 * @Description: 贴纸菜单
 */
public class StickMenu implements JigsawMenu {
    private Context context;                  // Application的Context
    private StickMenuLayout layout;           // 贴纸菜单布局
    private ViewGroup container;              // 菜单隐藏显示布局
    private JigsawEditTableView tableView;    // 拼图功能中心

    /**
     * The stored context is the application context, while the layout itself is built with the
     * activity.
     */
    public StickMenu(Activity activity, ViewGroup container, JigsawEditTableView tableView) {
        this.context = activity.getApplicationContext();
        this.container = container;
        this.tableView = tableView;
        this.layout = new StickMenuLayout(activity);

        layout.setStickerArray(Sticker.getLocaleSticker(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 贴纸添加到海报中
                int tableWidth = tableView.getJigsawTouchTableView().getTableViewWidth();
                int tableHeight = tableView.getJigsawTouchTableView().getTableViewHeight();
                // Takes a fresh data snapshot of the table's current state on every tap, passing
                // the cache's primary map for both map arguments.
                JigsawData data = JigsawDataTools.createJigsawData(
                        tableView.getJigsawTouchTableView(), tableWidth, tableHeight,
                        ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getPrimaryMap());
                if (!isOverStickerLimit(data)) {
                    // The layout attaches each Sticker constant to its view under the R.id.sticker
                    // tag key.
                    Sticker sticker = (Sticker) v.getTag(R.id.sticker);
                    // 添加贴纸到当前拼图数据中
                    PosterStickerItemData stickerItemData = JigsawFactory.createPosterSticker(sticker.getData(),
                            tableWidth, tableHeight, tableView.getJigsawTouchTableView().getPointAtRatio(0.5f).y);
                    data.getJigsawItemDataList().add(stickerItemData);

                    JigsawItemViewMaker maker = JigsawItemViewMaker.create(context, tableWidth, tableHeight);
                    // Splice layouts also need the visual width and height on the maker, while
                    // other layout types use only the table size.
                    if (data.getLayoutType() == JigsawData.JigsawLayoutType.splice) {
                        maker.setVisualWidth(tableView.getJigsawTouchTableView().getVisualWidth());
                        maker.setVisualHeight(tableView.getJigsawTouchTableView().getVisualHeight());
                    }

                    // 刷新海报
                    tableView.refreshJigsaw(data, maker);

                    // 动画显示贴纸
                    List<JigsawItemView> itemViewList = tableView.getJigsawTouchTableView().getJigsawItemViewList();
                    // The new sticker was appended last to the data list, so its view is expected
                    // to be the last entry after the refresh.
                    View jigsawItemView = itemViewList.get(itemViewList.size() - 1).getView();
                    if (jigsawItemView instanceof JigsawPosterIconFrame) {
                        JigsawPosterIconFrame posterStickerItemView = (JigsawPosterIconFrame) jigsawItemView;
                        posterStickerItemView.playShowAnimation();
                    }
                    // Logs the constant's name, such as "sticker5", not its asset folder name
                    // "t-5".
                    StatisticsUtils.onEvent("april_material_click", "april_material_name", sticker.name());
                } else {
                    // The localized format string receives the maximum sticker count.
                    String toastMessage = String.format(
                            context.getResources().getString(R.string.edit_stick_out_amount),
                            AppEnvironment.getInstance().getMaxStickerCount());
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检测贴纸总数是否超过上限
     */
    private boolean isOverStickerLimit(JigsawData data) {
        int stickerCount = 0;
        for (JigsawData.JigsawItemData itemData : data.getJigsawItemDataList()) {
            if (itemData instanceof PosterStickerItemData) {
                stickerCount++;
            }
        }
        // The check uses >=, so with a maximum of 10 and 10 stickers present the add is refused,
        // and the count never goes above the maximum.
        return stickerCount >= AppEnvironment.getInstance().getMaxStickerCount();
    }

    @Override
    public void show() {
        layout.show(container);
    }

    @Override
    public void hide() {
        layout.hide();
    }

    @Override
    public boolean isHidden() {
        return !layout.isShowing();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_stick;
    }

    @Override
    public boolean isAvailable() {
        // The sticker menu is available in every case.
        return true;
    }

    /**
     * 贴纸来源
     */
    public enum Sticker {
        /**
         * Declaration order is the display order, so stickers 41–48 appear between 20 and 21.
         */
        sticker1("t-1"),
        sticker2("t-2"),
        sticker3("t-3"),
        sticker4("t-4"),
        sticker5("t-5"),
        sticker6("t-6"),
        sticker7("t-7"),
        sticker8("t-8"),
        sticker9("t-9"),
        sticker10("t-10"),
        sticker11("t-11"),
        sticker12("t-12"),
        sticker13("t-13"),
        sticker14("t-14"),
        sticker15("t-15"),
        sticker16("t-16"),
        sticker17("t-17"),
        sticker18("t-18"),
        sticker19("t-19"),
        sticker20("t-20"),
        sticker41("t-41"),
        sticker42("t-42"),
        sticker43("t-43"),
        sticker44("t-44"),
        sticker45("t-45"),
        sticker46("t-46"),
        sticker47("t-47"),
        sticker48("t-48"),
        sticker21("t-21"),
        sticker22("t-22"),
        sticker23("t-23"),
        sticker24("t-24"),
        sticker25("t-25"),
        sticker26("t-26"),
        sticker27("t-27"),
        sticker28("t-28"),
        sticker29("t-29"),
        sticker30("t-30"),
        sticker31("t-31"),
        sticker32("t-32"),
        sticker33("t-33"),
        sticker34("t-34"),
        sticker35("t-35"),
        sticker36("t-36"),
        sticker37("t-37"),
        sticker38("t-38"),
        sticker39("t-39"),
        sticker40("t-40");

        private Sticker(String name) {
            // Paths are built from the constructor argument, for example "t-5" gives an icon at
            // sticker/t-5/t-5.png and an image at sticker/t-5/t-5-1.png under the asset root.
            icon = "file:///android_asset/sticker" + File.separator + name + File.separator + name + ".png";
            data = "file:///android_asset/sticker" + File.separator + name + File.separator + name + "-1.png";
        }

        private String icon;
        private String data;

        public String getIcon() {
            return icon;
        }

        public String getData() {
            return data;
        }

        // 根据系统语言获取贴纸列表
        public static Sticker[] getLocaleSticker() {
            Sticker[] stickerArray;
            // 取得系统语言
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Only the language code is compared, so every Chinese region gets the full list.
            if (language.equals("zh")) {
                // 中文环境显示全部贴纸
                stickerArray = values();
            } else {
                // 其他语言不显示31-40
                Sticker[] all = values();
                List<Sticker> stickerList = new ArrayList<Sticker>();
                List<Sticker> exclude = Arrays.asList(excludedStickers);
                for (Sticker s : all) {
                    if (!exclude.contains(s)) {
                        stickerList.add(s);
                    }
                }
                // The array is sized as all constants minus the excluded ones, 48 - 10 = 38, which
                // matches the filtered list exactly.
                stickerArray = stickerList.toArray(new Sticker[all.length - excludedStickers.length]);
            }
            return stickerArray;
        }
    }

    /**
     * Stickers hidden for any language other than Chinese. getLocaleSticker uses this array both
     * to filter the list and to size the result.
     */
    private static Sticker[] excludedStickers = {
            Sticker.sticker31,
            Sticker.sticker32,
            Sticker.sticker33,
            Sticker.sticker34,
            Sticker.sticker35,
            Sticker.sticker36,
            Sticker.sticker37,
            Sticker.sticker38,
            Sticker.sticker39,
            Sticker.sticker40
    };
}
