/*
 * Looks up the five child views of a doctor_list_item row once, at construction, and exposes them
 * through getters. A caller can therefore keep one holder per row and rebind the avatar, name,
 * city and rating without searching the row again.
 */
package cn.elvitro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvitro.R;

/**
 * 专家列表项（doctor_list_item）：头像、姓名、城市、评分
 */
public class DoctorListItemHolder {

    private RelativeLayout rlView;
    private ImageView ivUserHead;
    private TextView tvUserName;
    private TextView tvAddress;
    private RatingBar ratingScore;

    public DoctorListItemHolder(View view) {
        // Each lookup returns null if the id is missing from the inflated layout, and the casts
        // rely on the layout's view types.
        rlView = (RelativeLayout) view.findViewById(R.id.rlView);
        ivUserHead = (ImageView) view.findViewById(R.id.ivUserHead);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        ratingScore = (RatingBar) view.findViewById(R.id.ratingScore);
    }

    public RelativeLayout getRlView() {
        return rlView;
    }

    public ImageView getIvUserHead() {
        return ivUserHead;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public TextView getTvAddress() {
        return tvAddress;
    }

    public RatingBar getRatingScore() {
        return ratingScore;
    }
}
