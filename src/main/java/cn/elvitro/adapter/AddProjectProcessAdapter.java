/*
 * List adapter that shows each added process step as a ProcessItemWidget, passing fillData the row
 * position, a true flag and the step entity.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.elvitro.entity.ProjectProcessEntity;
import cn.elvitro.widget.ProcessItemWidget;

import java.util.List;

/**
 * 已添加的服务过程步骤，每行一个 ProcessItemWidget
 */
public class AddProjectProcessAdapter extends BaseAdapter {

    private Context context;
    private List<ProjectProcessEntity> processList;

    public AddProjectProcessAdapter(Context context, List<ProjectProcessEntity> processList) {
        this.context = context;
        this.processList = processList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return processList == null ? 0 : processList.size();
    }

    @Override
    public ProjectProcessEntity getItem(int position) {
        return processList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused: only a missing view gets a new widget, and fillData rebinds it on every
        // call, so the widget must overwrite everything it shows.
        if (convertView == null) {
            convertView = new ProcessItemWidget(context);
        }
        ((ProcessItemWidget) convertView).fillData(position, true, getItem(position));
        return convertView;
    }
}
