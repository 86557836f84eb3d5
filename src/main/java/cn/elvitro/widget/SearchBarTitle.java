/*
 * Adds getValue, which finds the same etSearch field the parent inflated and returns its text on
 * demand, without waiting for a search.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.elvitro.R;

/**
 * 标题栏中的搜索栏，getValue 读出输入的关键字
 */
public class SearchBarTitle extends SearchBar {

    public SearchBarTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        return ((EditText) findViewById(R.id.etSearch)).getText().toString();
    }
}
