/*
 * Base for wheel items: subclasses supply the count and each item's text, and getItem inflates
 * itemLayout and writes that text into its textId view.
 */
package cn.elvitro.widget.wheelview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每项由 itemLayout 生成，文字写入其中的 textId
 */
public abstract class AbstractWheelTextAdapter {

    private LayoutInflater inflater;
    private int itemLayout;
    private int textId;

    protected AbstractWheelTextAdapter(Context context, int itemLayout, int textId) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
        this.textId = textId;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public View getItem(int index, ViewGroup parent) {
        // A new view is made on every call, inflated against parent but not attached, so the
        // caller adds it; the textId view must be a TextView.
        View view = inflater.inflate(itemLayout, parent, false);
        ((TextView) view.findViewById(textId)).setText(getItemText(index));
        return view;
    }
}
