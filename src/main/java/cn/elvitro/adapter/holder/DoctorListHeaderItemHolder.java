/*
 * Holds the group title view, found once in a doctor_list_header_item row, so a caller can rebind
 * the title without searching the row again.
 */
package cn.elvitro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cn.elvitro.R;

/**
 * 专家分组标题（doctor_list_header_item）
 */
public class DoctorListHeaderItemHolder {

    private TextView tvEngineerType;

    public DoctorListHeaderItemHolder(View view) {
        tvEngineerType = (TextView) view.findViewById(R.id.tvEngineerType);
    }

    public TextView getTvEngineerType() {
        return tvEngineerType;
    }
}
