/*
 * Builds a reusable title bar whose back, title and right-side controls sit inside one background
 * container. Construction inflates and binds the views and hides the back text and the title;
 * callers then use the set methods to show and configure only the parts they need. Until a caller
 * installs its own listener, a tap on the back icon or the back text finishes the hosting
 * Activity.
 */
package cn.elvitro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvitro.R;

public class GeneralHeadLayout extends LinearLayout {

    @Bind(R.id.ivBack)
    ImageView ivBack;
    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.btn_right)
    Button btnRight;
    @Bind(R.id.ivRightMenu)
    ImageView ivRightMenu;
    @Bind(R.id.ivRightMenuSecond)
    CheckBox ivRightMenuSecond;
    @Bind(R.id.rlGeneralHead)
    RelativeLayout rlGeneralHead;

    public GeneralHeadLayout(Context context) {
        super(context);
        init();
    }

    public GeneralHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.general_head, this);
        // inflate with this view as root returns this view, so the bind call fills the annotated
        // fields of this layout.
        ButterKnife.bind(view);
        tvBack.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
    }

    @OnClick({R.id.ivBack, R.id.tv_back, R.id.tv_title,
            R.id.btn_right, R.id.ivRightMenu})
    public void _onClick(View view) {
        // ivBack has no break and falls through to the tv_back case. Taps on the title, the right
        // button and the right icon reach the default branch and do nothing.
        switch (view.getId()) {
            case R.id.ivBack:

            case R.id.tv_back:
                ((Activity) getContext()).finish();
                break;

            default:
                break;
        }
    }




    /**
     * A non-null listener replaces the one installed at bind time, so the back icon no longer
     * finishes the Activity; passing null keeps that default.
     */
    public void setBackButton(int resId, View.OnClickListener onBtnClick) {
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(resId);
        if (onBtnClick != null) {
            ivBack.setOnClickListener(onBtnClick);
        }
    }

    public void setBackButtonWithText(int resId, String describe, View.OnClickListener onBtnClick) {
        tvBack.setVisibility(View.VISIBLE);
        // -1 stands for no icon, and only in that case is the back text's background made
        // transparent.
        if (resId != -1) {
            Drawable drawable = getResources().getDrawable(resId);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The icon is 13 by 24 dp scaled by density, so at density 2.0 it is 26 by 48 pixels.
            // setCompoundDrawables draws with these bounds, so they must be set first.
            drawable.setBounds(0, 0, (int) (13 * metrics.density), (int) (24 * metrics.density));
            tvBack.setCompoundDrawables(drawable, null, null, null);
        } else {
            tvBack.setBackgroundResource(android.R.color.transparent);
        }
        if (onBtnClick != null) {
            tvBack.setOnClickListener(onBtnClick);
        }
        tvBack.setText(describe);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setRightMenu(int backResId, View.OnClickListener onBtnClick) {
        ivRightMenu.setVisibility(View.VISIBLE);
        ivRightMenu.setImageResource(backResId);
        ivRightMenu.setClickable(true);
        ivRightMenu.setFocusable(true);
        ivRightMenu.setFocusableInTouchMode(true);
        if (onBtnClick != null) {
            ivRightMenu.setOnClickListener(onBtnClick);
        }
    }

    /**
     * The state is set before this call's listener, so initState does not fire it; a listener left
     * by an earlier call would still fire.
     */
    public void setRightMenuSecond(int backResId, boolean initState, CompoundButton.OnCheckedChangeListener onClick) {
        ivRightMenuSecond.setVisibility(View.VISIBLE);
        ivRightMenuSecond.setChecked(initState);
        ivRightMenuSecond.setBackgroundResource(backResId);
        if (onClick != null) {
            ivRightMenuSecond.setOnCheckedChangeListener(onClick);
        }
    }

    /**
     * Despite sharing the right-icon method's name, this overload configures the text button; -1
     * as backResId gives it a transparent background.
     */
    public void setRightMenu(int backResId, String descirbe, View.OnClickListener onBtnClick) {
        if (backResId != -1) {
            btnRight.setBackgroundResource(backResId);
        } else {
            btnRight.setBackgroundResource(android.R.color.transparent);
        }
        btnRight.setText(descirbe);
        if (onBtnClick != null) {
            btnRight.setOnClickListener(onBtnClick);
        }
        btnRight.setVisibility(View.VISIBLE);
    }

    public void setHeadBackGround(int colorId){
        rlGeneralHead.setBackgroundResource(colorId);
    }

}
