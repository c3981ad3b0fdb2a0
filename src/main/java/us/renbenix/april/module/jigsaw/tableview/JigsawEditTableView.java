package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * The editor's table area, holding the touch table.
 */
public class JigsawEditTableView extends FrameLayout {
    private JigsawTouchTableView touchTableView;

    public JigsawEditTableView(Context context) {
        super(context);
        init(context);
    }

    public JigsawEditTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchTableView = new JigsawFreeTableView(context);
        addView(touchTableView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public JigsawTouchTableView getJigsawTouchTableView() {
        return touchTableView;
    }

    public void refreshJigsaw(JigsawData data, JigsawItemViewMaker maker) {
        touchTableView.updateJigsawData(data, maker);
    }
}
