/*
 * Reuses the single-choice drop-down popup with a three-column grid instead of a list, and labels
 * each device category by its name.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.widget.GridView;

import cn.elvitro.entity.DeviceCategoryListReturn;

/**
 * 设备类别的下拉网格
 */
public class RDropDownGridPopWindow extends RDropDownPopWindow<DeviceCategoryListReturn.DeviceCategoryEntity> {

    public RDropDownGridPopWindow(Context context) {
        super(context, grid(context));
    }

    private static GridView grid(Context context) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(3);
        return gridView;
    }

    @Override
    protected String getLabel(DeviceCategoryListReturn.DeviceCategoryEntity item) {
        // Replaces the default String.valueOf label so the grid shows the category name.
        return item.getName();
    }
}
