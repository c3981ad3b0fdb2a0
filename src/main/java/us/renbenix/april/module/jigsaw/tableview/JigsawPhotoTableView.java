/*
 * Renders a collage from a JigsawData. updateJigsawData discards the previous item views, copies
 * the canvas and visual sizes from the maker, applies the background colour and texture, asks the
 * maker for one view and layout params per item, and then rebuilds the marks. onMeasure then pins
 * the view to the canvas size, and onDraw paints the background under the children. The data, the
 * item view list and the mark view are protected, so the touch and animation subclasses work on
 * the same state.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.edit.b.ShapeWatermark;
import us.renbenix.april.module.edit.b.TextWatermark;
import us.renbenix.april.module.edit.b.Watermark;
import us.renbenix.april.module.edit.view.widget.WaterMarkView;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.ShapeItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;

/**
 * Shows a collage: its background and one view per item, made by a JigsawItemViewMaker and placed
 * by the item's rect. The table is the maker's canvas size; the visual size is the part shown on
 * screen at once.
 */
public class JigsawPhotoTableView extends FrameLayout {
    protected JigsawData jigsawData;
    protected final List<JigsawItemView> itemViews = new ArrayList<JigsawItemView>();
    protected WaterMarkView waterMarkView;
    private int tableWidth;
    private int tableHeight;
    private int visualWidth;
    private int visualHeight;
    private Drawable textureDrawable;

    public JigsawPhotoTableView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; clearing that flag lets the background colour and
        // texture be painted.
        setWillNotDraw(false);
    }

    public JigsawPhotoTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public JigsawPhotoTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * Shows the data: the old item views go and the maker makes new ones.
     */
    public void updateJigsawData(JigsawData data, JigsawItemViewMaker maker) {
        // Only item views are removed; the mark view stays a child across data changes.
        for (JigsawItemView itemView : itemViews) {
            removeView(itemView.getView());
        }
        itemViews.clear();
        // This is assigned before the background setters run, because they write the colour and
        // texture into whatever data this field holds.
        jigsawData = data;
        tableWidth = maker.getCanvasWidth();
        tableHeight = maker.getCanvasHeight();
        visualWidth = maker.getVisualWidth();
        visualHeight = maker.getVisualHeight();
        setBgColor(data.getBgColor());
        setBgTexture(data.getBgTexture(), data.getBgTextureOpacity(), data.getBgTextureScale());
        // Views are inserted at positions 0, 1, 2 and so on, so they stay below a mark view
        // already in place. An item the maker returns null for is skipped, so view positions can
        // fall behind data positions.
        int index = 0;
        for (JigsawData.JigsawItemData itemData : data.getJigsawItemDataList()) {
            JigsawItemView itemView = maker.createItemView(itemData, data, this);
            if (itemView != null) {
                itemViews.add(itemView);
                addView(itemView.getView(), index++, maker.createLayoutParams(itemData, data));
            }
        }
        showMarks(data);
        requestLayout();
    }

    /**
     * Data that holds marks replaces the table's marks with them, texts and shapes; data without
     * marks leaves the table's marks as they are.
     */
    private void showMarks(JigsawData data) {
        if (data.getJigsawWaterMarkItemDataList().isEmpty()) {
            return;
        }
        // One mark view is reused across data changes, and a subclass may already have made it
        // with its own listeners.
        if (waterMarkView == null) {
            waterMarkView = new WaterMarkView(getContext());
        }
        if (waterMarkView.getParent() == null) {
            addView(waterMarkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Existing marks are cleared before the new ones go in, so showing data again does not
        // double them.
        waterMarkView.clearMarks();
        List<Watermark> marks = new ArrayList<Watermark>();
        for (JigsawData.WatermarkItemData item : data.getJigsawWaterMarkItemDataList()) {
            if (item instanceof ShapeItemData) {
                // Shape marks are sized from the table, not from the visual size.
                marks.add(ShapeWatermark.create((ShapeItemData) item, tableWidth, tableHeight));
            } else if (item instanceof WatermarkTextItemData) {
                marks.add(createTextMark((WatermarkTextItemData) item));
            }
        }
        waterMarkView.addMarks(marks);
    }

    /**
     * A text mark centred on the data's position (fractions of the table).
     */
    protected TextWatermark createTextMark(WatermarkTextItemData data) {
        // Font size and padding scale with the visual size, while the position below uses the
        // table size.
        int width = getVisualWidth();
        int height = getVisualHeight();
        TextWatermark mark = new TextWatermark();
        mark.setItemData(data);
        mark.setText(data.getText());
        mark.setColor(data.getTextColor());
        mark.setTextSize(WatermarkTextItemData.getFontSize(data.getTextSize(), width, height));
        mark.setPaddingX(WatermarkTextItemData.getFrameOffset(data.getFrameOffsetX(), width, height));
        mark.setPaddingY(WatermarkTextItemData.getFrameOffset(data.getFrameOffsetY(), width, height));
        mark.setLayoutMode(data.getDirection());
        if (data.getFontGuid() != null) {
            mark.setFontName(data.getFontGuid());
        }
        // The mark moves by the gap between its target and its current translation. For example, a
        // translate of 0.5 on a 1080-wide table targets 540.
        mark.translate(data.getTranslateX() * getTableViewWidth() - mark.getTranslateX(),
                data.getTranslateY() * getTableViewHeight() - mark.getTranslateY());
        return mark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once data has given a canvas size, the view is exactly that size whatever the parent
        // offers; before that, the parent's specs stand.
        if (tableWidth > 0 && tableHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(tableWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(tableHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (jigsawData != null && jigsawData.getBgColor() != null) {
            canvas.drawColor(jigsawData.getBgColor().getColor());
        }
        if (textureDrawable != null) {
            // A scale of 0 or less counts as 1. The bounds are divided by the scale so that after
            // canvas.scale they still cover the view: a 1000 px view at scale 2 gets 500 px
            // bounds, drawn at double size.
            float scale = jigsawData.getBgTextureScale() > 0 ? jigsawData.getBgTextureScale() : 1f;
            canvas.save();
            canvas.scale(scale, scale);
            textureDrawable.setBounds(0, 0, Math.round(getWidth() / scale), Math.round(getHeight() / scale));
            textureDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public JigsawData getJigsawData() {
        return jigsawData;
    }

    public List<JigsawItemView> getJigsawItemViewList() {
        return itemViews;
    }

    /**
     * The item views that take border drags, in item order.
     */
    public List<JigsawScrollableView> getJigsawViewGroupList() {
        // A new list is built on each call, so callers can keep or change it without touching
        // itemViews.
        List<JigsawScrollableView> result = new ArrayList<JigsawScrollableView>();
        for (JigsawItemView itemView : itemViews) {
            if (itemView instanceof JigsawScrollableView) {
                result.add((JigsawScrollableView) itemView);
            }
        }
        return result;
    }

    public WaterMarkView getWaterMarkView() {
        return waterMarkView;
    }

    public int getTableViewWidth() {
        return tableWidth;
    }

    public int getTableViewHeight() {
        return tableHeight;
    }

    public int getVisualWidth() {
        // Falls back to the table size when the maker gave no visual size; the same holds for the
        // height.
        return visualWidth > 0 ? visualWidth : tableWidth;
    }

    public int getVisualHeight() {
        return visualHeight > 0 ? visualHeight : tableHeight;
    }

    /**
     * Draws the cell above the others.
     */
    public void setToViewGroupTop(View view) {
        view.bringToFront();
        invalidate();
    }

    public void setBgColor(JigsawData.BackgroundColor color) {
        // The colour is stored in the data only when both the data and the colour exist; the
        // redraw happens either way.
        if (jigsawData != null && color != null) {
            jigsawData.setBgColor(color);
        }
        invalidate();
    }

    /**
     * A texture drawable (0 for none) drawn over the colour with an alpha of 0-255.
     */
    public void setBgTexture(int drawable, int alpha, float scale) {
        if (jigsawData != null) {
            jigsawData.setBgTexture(drawable);
            jigsawData.setBgTextureScale(scale);
        }
        // mutate gives this view its own drawable state, so setting its alpha does not change
        // other users of the same resource.
        textureDrawable = drawable == 0 ? null : getResources().getDrawable(drawable).mutate();
        setBgTextureOpacity(alpha);
    }

    public void setBgTextureOpacity(int alpha) {
        if (jigsawData != null) {
            jigsawData.setBgTextureOpacity(alpha);
        }
        if (textureDrawable != null) {
            // The alpha is kept in the data even when there is no texture to apply it to.
            textureDrawable.setAlpha(alpha);
        }
        invalidate();
    }
}
