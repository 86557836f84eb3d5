/*
 * Provides a filter drop-down tied to a CheckBox: fillData turns the items into labels through
 * getLabel, installs a single-choice adapter and marks the current choice. A tap writes the label
 * onto the CheckBox, notifies the listener with the position and dismisses the popup. Every
 * dismissal, whether by tap or by an outside touch, unchecks the CheckBox. Subclasses can supply a
 * different AbsListView and their own labels.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件下拉框：选中一项后把它写到触发的 CheckBox 上并通知监听者，关闭时取消 CheckBox 的选中
 */
public class RDropDownPopWindow<T> extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemClick(int position);
    }

    private final AbsListView listView;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Set by each fillData call; the click and dismiss listeners act on whichever CheckBox was
     * passed last.
     */
    private CheckBox anchor;

    public RDropDownPopWindow(Context context) {
        this(context, new ListView(context));
    }

    protected RDropDownPopWindow(Context context, AbsListView view) {
        // The final true makes the popup focusable.
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView = view;
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 监听者还要读 CheckBox 的选中状态，所以先通知再关闭
                anchor.setText((String) parent.getItemAtPosition(position));
                // The listener is optional; with none set, a tap still labels the anchor and
                // closes the popup.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemClick(position);
                }
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Null when the popup is dismissed before any fillData call.
                if (anchor != null) {
                    anchor.setChecked(false);
                }
            }
        });
    }

    public void onItemSeletedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * The default label is String.valueOf, so a null item shows as "null".
     */
    protected String getLabel(T item) {
        return String.valueOf(item);
    }

    /**
     * selected 为 -1 时不标记任何一项
     */
    public void fillData(int selected, CheckBox anchor, List<T> items) {
        this.anchor = anchor;
        List<String> labels = new ArrayList<>();
        // A null list gives an empty adapter instead of an error.
        if (items != null) {
            for (T item : items) {
                labels.add(getLabel(item));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(anchor.getContext(), android.R.layout.simple_list_item_single_choice, labels));
        // Out-of-range values, including -1, leave nothing checked; for example, 3 with three
        // labels is ignored.
        if (selected >= 0 && selected < labels.size()) {
            listView.setItemChecked(selected, true);
        }
    }
}
