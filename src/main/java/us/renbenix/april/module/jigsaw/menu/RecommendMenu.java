/*
 * Lists the splice recommends in a RecommendMenuLayout. On a tap it rebuilds the table's jigsaw
 * from its current state, swaps in the style's text mark, and sets every photo's filter and flips
 * before refreshing the table. removeStyleTexts checks marks against the whole recommend list, and
 * it runs on each tap before the new text is added.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.splicing.SpliceDataManager;
import us.renbenix.april.module.splicing.data.SpliceRecommend;
import us.renbenix.april.module.view.RecommendMenuLayout;

/**
 * The splice styles: a picked style's text takes the place of an earlier style's on the table as a
 * watermark text, laid out in the style's frame, and its filter and flips go onto the photos.
 */
public class RecommendMenu implements JigsawMenu {
    private final ViewGroup container;
    private final RecommendMenuLayout layout;

    public RecommendMenu(final Context context, ViewGroup container, final JigsawEditTableView tableView) {
        this.container = container;
        layout = new RecommendMenuLayout(context);
        layout.setRecommendArray(SpliceDataManager.getInstance().getRecommends(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpliceRecommend recommend = (SpliceRecommend) v.getTag(R.id.recommend);
                if (recommend == null) {
                    return;
                }
                JigsawTouchTableView table = tableView.getJigsawTouchTableView();
                int width = table.getTableViewWidth();
                int height = table.getTableViewHeight();
                // A fresh JigsawData is taken from the touch table at its current size, with the
                // image cache's primary map passed for both map arguments. The refresh below shows
                // this new data.
                JigsawData data = JigsawDataTools.createJigsawData(table, width, height,
                        ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getPrimaryMap());
                SpliceRecommend.SpliceText text = recommend.getText();
                RectF frame = JigsawFactory.parseRectF(recommend.getFrame());
                // Earlier style texts are removed first, so repeated picks leave one style text
                // instead of piling them up.
                removeStyleTexts(data.getJigsawWaterMarkItemDataList());
                // The mark is sized by the style's frame, placed by the text's own frame and laid
                // out against the table size, with a scale of 1.
                data.getJigsawWaterMarkItemDataList().add(JigsawFactory.createWatermarkTextData(frame.width(), frame.height(),
                        text.getFrame(), text.getTextColor(), "text", text.getText(), text.getFont(), text.getCharSpacing(),
                        text.getLineSpacing(), width, height, text.getTextOri(), text.getHorAlign(), text.getVerAlign(), 1f));
                SpliceRecommend.SpliceFilter filter = recommend.getFilter();
                for (JigsawData.JigsawItemData item : data.getJigsawItemDataList()) {
                    if (item instanceof PhotoItemData) {
                        ((PhotoItemData) item).setFilter("none".equals(filter.getFilter()) ? null : filter.getFilter());
                        ((PhotoItemData) item).setMirror(!"0".equals(filter.getIsHorFlip()));
                        ((PhotoItemData) item).setTurn(!"0".equals(filter.getIsVerFlip()));
                    }
                }
                // The view maker is built from the table and the new data, not from a fixed size.
                tableView.refreshJigsaw(data, JigsawItemViewMaker.forTable(context, table, data));
            }
        });
    }

    /**
     * The text an earlier style added gives way to the new style's; captions and the user's own
     * texts stay.
     */
    private static void removeStyleTexts(List<JigsawData.WatermarkItemData> marks) {
        // An iterator is used so marks can be removed while walking the list.
        for (Iterator<JigsawData.WatermarkItemData> it = marks.iterator(); it.hasNext(); ) {
            JigsawData.WatermarkItemData mark = it.next();
            if (mark instanceof WatermarkTextItemData) {
                for (SpliceRecommend style : SpliceDataManager.getInstance().getRecommends()) {
                    // Matching is by text content alone against every recommend, so a text mark
                    // stays only if its text equals none of theirs.
                    if (style.getText().getText().equals(((WatermarkTextItemData) mark).getText())) {
                        it.remove();
                        break;
                    }
                }
            }
        }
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
    public int getTitleRes() {
        return R.string.edit_recommend;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return !layout.isShowing();
    }
}
