/*
 * Dialog themed by r_dialog_style whose whole content is the given TipView.
 */
package cn.elvitro.widget;

import android.app.Dialog;
import android.content.Context;

import cn.elvitro.R;

/**
 * 显示TipView的对话框
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, TipView tipView) {
        super(context, R.style.r_dialog_style);
        setContentView(tipView);
    }
}
