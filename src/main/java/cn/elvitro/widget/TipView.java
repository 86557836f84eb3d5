/*
 * Inflates tip_view into this layout, fills the title and message views, and forwards the two
 * buttons' clicks to a ClearTipListener.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvitro.R;

/**
 * 提示框内容: 标题, 内容, 确定和取消按钮
 */
public class TipView extends LinearLayout {

    public interface ClearTipListener {
        void onSubmit(View v);

        void onCancleClick(View v);
    }

    public TipView(Context context, final ClearTipListener listener, String title, String message) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tip_view, this);
        ((TextView) findViewById(R.id.tvTipTitle)).setText(title);
        ((TextView) findViewById(R.id.tvTipMessage)).setText(message);
        // The listener is captured and called without a null check, so it must not be null;
        // neither button closes anything here, and any dismissing is left to the listener.
        findViewById(R.id.btnTipSubmit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(v);
            }
        });
        findViewById(R.id.btnTipCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancleClick(v);
            }
        });
    }
}
