/*
 * Builds a strip of template previews and a row of ratio options inside one animated menu layout.
 * showRatio sets the ratio on PreviewProducer, makes previews from the photos, feeds them to the
 * adapter and marks the chosen ratio. showTemplate wraps one preview in a PreviewDataSource, binds
 * a TableEditHelper to the table, and moves the table to the helper's centred top. The preview
 * field is shared: template positions always index the previews of the last ratio shown.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import us.renbenix.april.appbase.geometry.ViewUtils;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.tools.TableEditHelper;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.preview.PreviewDataSource;
import us.renbenix.april.module.preview.adapter.PreviewLiveAdapter;
import us.renbenix.april.module.preview.model.PreviewBitmapRenderer;
import us.renbenix.april.module.preview.model.PreviewProducer;
import us.renbenix.april.module.preview.model.ProducedPreview;
import us.renbenix.april.module.preview.sizing.PreviewSizes;
import us.renbenix.april.module.view.menu.AnimatorMenuLayout;

/**
 * The layout templates for the picked photos: a strip of the templates of one ratio, drawn with
 * the photos, over a row of the ratios. A tapped template takes the table's place with the same
 * photos; a tapped ratio shows its templates and puts the first of them on the table.
 */
public class LayoutMenu extends BaseMenu {
    /**
     * The ratio row in display order; the first one is used when the table shows no data.
     */
    private static final LayoutDataMaker.LayoutType[] RATIOS = {
            LayoutDataMaker.LayoutType.TEMPLATE_1_1, LayoutDataMaker.LayoutType.TEMPLATE_4_3,
            LayoutDataMaker.LayoutType.TEMPLATE_3_4, LayoutDataMaker.LayoutType.TEMPLATE_16_9,
            LayoutDataMaker.LayoutType.TEMPLATE_9_16};
    private final Context context;
    private final ViewGroup container;
    private final JigsawEditTableView tableView;
    private final AnimatorMenuLayout menuLayout;
    private final LinearLayout ratioRow;
    private final PreviewLiveAdapter adapter;
    private final PreviewProducer producer = new PreviewProducer();
    /**
     * Set in the constructor through showRatio, so it is never null afterwards, and replaced on
     * every ratio tap.
     */
    private ProducedPreview preview;

    public LayoutMenu(Context context, ViewGroup container, JigsawEditTableView tableView) {
        this.context = context;
        this.container = container;
        this.tableView = tableView;
        menuLayout = new AnimatorMenuLayout(context) {
            @Override
            public int getLayout() {
                return R.layout.layout_menu_layout;
            }

            @Override
            public View getBottomLayout() {
                return null;
            }
        };
        adapter = new PreviewLiveAdapter(context);
        adapter.setListener(templateListener);
        RecyclerView strip = (RecyclerView) menuLayout.findViewById(R.id.recycler_view);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The strip is a quarter of the screen width high.
        ViewUtils.setLayoutParamsHeight(strip, PreviewSizes.getQuarterScreenWidth());
        ratioRow = (LinearLayout) menuLayout.findViewById(R.id.menu_options);
        for (LayoutDataMaker.LayoutType ratio : RATIOS) {
            TextView option = (TextView) LayoutInflater.from(context).inflate(R.layout.menu_option_item, ratioRow, false);
            option.setText(ratio.getValue());
            option.setTag(ratio);
            option.setOnClickListener(ratioListener);
            // Each option wraps its label's width and fills the row's height.
            ratioRow.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        JigsawData shown = tableView.getJigsawTouchTableView().getJigsawData();
        // The starting ratio is worked out from the shown data's width and height.
        showRatio(shown == null ? RATIOS[0] : LayoutDataMaker.layoutTypeForRatio(shown.getWidth(), shown.getHeight()));
        strip.setAdapter(adapter);
    }

    private void showRatio(LayoutDataMaker.LayoutType ratio) {
        // The setter is static, so the ratio is set on PreviewProducer as a class, not on this
        // producer alone.
        PreviewProducer.setLayoutType(ratio);
        preview = producer.produceFromPhotos();
        adapter.setProducedPreview(preview);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < ratioRow.getChildCount(); i++) {
            View option = ratioRow.getChildAt(i);
            // Tags are enum constants, so comparing by identity marks exactly the chosen option.
            option.setSelected(ratio == option.getTag());
        }
    }

    /**
     * Puts the template at this position on the table, scaled from its preview to the table.
     */
    private void showTemplate(final int position) {
        // Both values are final so the data source below can capture them.
        final JigsawData data = preview.getJigsawAt(position);
        final int[] size = PreviewSizes.computePreviewSize(data.getWidth(), data.getHeight());
        TableEditHelper helper = new TableEditHelper(new PreviewDataSource() {
            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public JigsawData getJigsawData() {
                return data;
            }

            @Override
            public LayoutDataMaker.LayoutType getLayoutType() {
                return preview.getLayoutType();
            }

            @Override
            public Rect getTableRect() {
                return new Rect(0, 0, size[0], size[1]);
            }

            @Override
            public List<JigsawData> getItemDataList() {
                // Hands over the producer's whole preview list, not only the chosen template.
                return producer.getPreviewJigsawList();
            }

            @Override
            public View getContentView() {
                return menuLayout;
            }

            @Override
            public Bitmap getPreviewBitmap() {
                // Renders a new bitmap at the preview size on every call.
                return new PreviewBitmapRenderer(context).renderLiveBitmap(new ImageSize(size[0], size[1]), data);
            }
        });
        helper.setContext(context);
        helper.bindTableView(tableView);
        JigsawTouchTableView table = tableView.getJigsawTouchTableView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) table.getLayoutParams();
        // Only the top margin changes; the other layout params stay as they were, and setting them
        // again lays the table out anew.
        params.topMargin = helper.getCenteredRect().top;
        table.setLayoutParams(params);
    }

    private final PreviewLiveAdapter.OnItemActionListener templateListener = new PreviewLiveAdapter.OnItemActionListener() {
        @Override
        public void onItemClick(PreviewLiveAdapter adapter, View itemView, View view, int position) {
            showTemplate(position);
        }

        @Override
        public void onItemLongClick(PreviewLiveAdapter adapter, View view, int position) {
        }
    };

    private final View.OnClickListener ratioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRatio((LayoutDataMaker.LayoutType) v.getTag());
            // When the new ratio has no templates, the table keeps what it shows.
            if (!preview.isEmpty()) {
                showTemplate(0);
            }
        }
    };

    @Override
    public void show() {
        menuLayout.show(container);
    }

    @Override
    public void hide() {
        menuLayout.hide();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return !menuLayout.isShowing();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_layout;
    }
}
