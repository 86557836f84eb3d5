/*
 * List adapter for instruction files that shows a type label, a name and a collect checkbox in
 * each row. A click on the checkbox updates the entity's is_collect flag in place. It then posts
 * the file id on the default EventBus, tagged collectFile or cancelCollectFile, for a subscriber
 * to act on.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.DevicePdfListReturn;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * 说明书列表：类型、名称；收藏开关发出 collectFile / cancelCollectFile（文件 id）
 */
public class ProjectFileAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<DevicePdfListReturn.PDFEntity> fileList;

    public ProjectFileAdapter(Context context, List<DevicePdfListReturn.PDFEntity> fileList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public DevicePdfListReturn.PDFEntity getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.project_file_item, parent, false);
        }
        final DevicePdfListReturn.PDFEntity file = fileList.get(position);
        // 类型 2 为 PDF，下载后用 PDFBrowserFragment 打开
        ((TextView) convertView.findViewById(R.id.tvType)).setText(file.getType() == 2 ? "PDF" : "文件");
        ((TextView) convertView.findViewById(R.id.tvName)).setText(file.getName());
        CheckBox cbCollect = (CheckBox) convertView.findViewById(R.id.cbCollect);
        // Only the string "1" counts as collected; null or any other value leaves the box
        // unchecked.
        cbCollect.setChecked("1".equals(file.getIs_collect()));
        // A click listener, not a change listener, so the setChecked call above posts nothing
        // while a row is rebound. The listener is replaced on each bind, so a recycled row acts on
        // its current file.
        cbCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean collect = ((CheckBox) v).isChecked();
                file.setIs_collect(collect ? "1" : "0");
                EventBus.getDefault().post(file.getId(), collect ? "collectFile" : "cancelCollectFile");
            }
        });
        return convertView;
    }
}
