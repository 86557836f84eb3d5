/*
 * Builds a popup that shows a phone number; its call button opens the dialer with that number, and
 * cancel simply closes the popup.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;

/**
 * 求助弹窗: 显示并拨打工单电话
 */
public class AskForHelpPopWindow extends PopupWindow {

    public AskForHelpPopWindow(final Context context, final String phone) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_ask_for_help, null);
        ((TextView) view.findViewById(R.id.tvPhone)).setText(phone);
        view.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null number shows a toast and keeps the popup open instead of
                // dialing.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, R.string.help_no_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_DIAL only fills the number into the dialer, so the user still places the
                // call.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                dismiss();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Opaque white background; setFocusable gives the popup key focus, so the back key closes
        // it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
    }
}
