/*
 * Builds a header that holds a search bar above a horizontal strip of followed engineers. init
 * inflates the layout into this view and keeps the three children, and fillData adds one
 * FocusDoctorItemView per engineer to the strip. The getters expose these children so other code
 * can use them.
 */
package cn.elvitro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.elvitro.R;
import cn.elvitro.entity.DoctorEntity;

import java.util.List;

/**
 * 搜索栏与关注专家列表头部（自定义封装控件）
 */
public class DoctorFragmentHeader extends LinearLayout {

    private SearchBar searchBar;
    private HorizontalScrollView hsvFocus;
    private LinearLayout llContainer;

    public DoctorFragmentHeader(Context context) {
        super(context);
        init();
    }

    public DoctorFragmentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DoctorFragmentHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.doctor_fragment_header, this);

        searchBar = (SearchBar) findViewById(R.id.searchBar);
        hsvFocus = (HorizontalScrollView) findViewById(R.id.hsvFocus);
        // llContainer is looked up inside hsvFocus, so the layout must place it within that scroll
        // view.
        llContainer = (LinearLayout) hsvFocus.findViewById(R.id.llContainer);
    }

    public LinearLayout getLlContainer() {
        return llContainer;
    }

    public SearchBar getSearchBar() {
        return searchBar;
    }

    public HorizontalScrollView getHsvFocus() {
        return hsvFocus;
    }

    public void fillData(List<DoctorEntity.EngineerGroup.Engineer> focusEngineers) {
        // Items are appended after any already present. The container is not cleared, so calling
        // twice lists the engineers twice, and a null list throws.
        for (DoctorEntity.EngineerGroup.Engineer engineer : focusEngineers) {
            FocusDoctorItemView focusDoctorItemView = new FocusDoctorItemView(getContext());
            focusDoctorItemView.fillData(engineer);
            llContainer.addView(focusDoctorItemView);
        }
    }
}
