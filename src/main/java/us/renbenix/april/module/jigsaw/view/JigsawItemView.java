package us.renbenix.april.module.jigsaw.view;

import android.view.View;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * 所有拼图子项的接口
 */
public interface JigsawItemView<T extends JigsawData.JigsawItemData> {

    /**
     * 获得当前拼图部分的数据对象
     * @return T
     */
    T getJigsawItemData();

    /**
     * 获得当前的View
     * @return view
     */
    View getView();

}
