/*
 * Shows a list of strings in an inflated popup; tapping an entry copies that string into the given
 * TextView and closes the popup.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvitro.R;

import java.util.List;

/**
 * 数据选择弹窗: 选中的文字写入传入的TextView
 */
public class RDataSelectPopWindow extends PopupWindow {

    public RDataSelectPopWindow(Context context, final List<String> dataList, final TextView textView) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_data_select, null);
        ListView lvData = (ListView) view.findViewById(R.id.lvData);
        // The adapter is built over dataList in its given order, so the click position indexes the
        // same list.
        lvData.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, dataList));
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the text is set and no listener is notified, so the caller reads the choice
                // back from the TextView.
                textView.setText(dataList.get(position));
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Focusable with a background so the popup takes key focus and closes on the back key.
        setFocusable(true);
    }
}
