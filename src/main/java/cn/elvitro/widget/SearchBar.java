/*
 * Inflates R.layout.search_bar into this layout and routes both the keyboard's search action and a
 * click on tvSearch to one private search() step, which hands the field's current text to the
 * registered SearchActionListener. The config methods return this, so a caller can chain them
 * after finding the view. The listener may be set at any time, since search() reads it only when a
 * search happens.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvitro.R;

/**
 * 搜索栏：输入框加搜索按钮；键盘的搜索键或按钮把输入的文字交给 SearchActionListener
 */
public class SearchBar extends LinearLayout {

    public enum SearchBarMode {
        EDIT
    }

    public interface SearchActionListener {
        void searched(String content);
    }

    private EditText etSearch;
    private SearchActionListener searchActionListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_bar, this);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action leaves
                // the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // With no listener set, a search is dropped silently; the text is passed exactly as typed,
        // including an empty string.
        if (searchActionListener != null) {
            searchActionListener.searched(etSearch.getText().toString());
        }
    }

    /**
     * EDIT：输入框可编辑
     */
    public SearchBar configMode(SearchBarMode mode) {
        etSearch.setEnabled(mode == SearchBarMode.EDIT);
        return this;
    }

    public SearchBar configEditChangedListener(TextWatcher watcher) {
        etSearch.addTextChangedListener(watcher);
        return this;
    }

    public SearchBar configSearhchedListener(SearchActionListener listener) {
        searchActionListener = listener;
        return this;
    }
}
