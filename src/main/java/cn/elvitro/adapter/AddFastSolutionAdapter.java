package cn.elvitro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.elvitro.entity.RequirementEquipmentEntity;
import cn.elvitro.widget.FastSolutionWidget;

import java.util.List;

/**
 * 方案速达的设备项，每行一个FastSolutionWidget
 */
public class AddFastSolutionAdapter extends BaseAdapter {

    private Context context;

    private List<RequirementEquipmentEntity> mList;

    public AddFastSolutionAdapter(Context context, List<RequirementEquipmentEntity> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public RequirementEquipmentEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row every time: fillData clears the row's pictures, and a recycled row may hold the
        // very list an entry's images point to.
        FastSolutionWidget widget = new FastSolutionWidget(context);
        widget.fillData(position, getItem(position));
        return widget;
    }
}
