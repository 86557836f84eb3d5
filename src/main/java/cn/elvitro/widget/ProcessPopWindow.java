/*
 * Presents the construction stages in a list popup; tapping one writes its name into the given
 * TextView, keeps its id for getValue and closes the popup.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvitro.entity.ProjectProcessCofigReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 施工阶段选择：选中的名称写入 tvProcess，getValue() 是它的 id（未选时为空串）
 */
public class ProcessPopWindow extends PopupWindow {

    /**
     * Starts empty, so callers can tell that no stage was picked yet; each later pick overwrites
     * it.
     */
    private String value = "";

    public ProcessPopWindow(Context context, final List<ProjectProcessCofigReturn.ProcessEntity> processList, final TextView tvProcess) {
        List<String> names = new ArrayList<>();
        for (ProjectProcessCofigReturn.ProcessEntity process : processList) {
            names.add(process.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes processList directly because names was built in the
                // same order; for example, tapping the second row takes processList.get(1).
                value = processList.get(position).getId();
                tvProcess.setText(processList.get(position).getName());
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Focusable so the popup takes key focus and the back key can close it.
        setFocusable(true);
    }

    public String getValue() {
        return value;
    }
}
