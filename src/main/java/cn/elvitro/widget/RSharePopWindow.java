/*
 * Offers three actions in a popup: share the title and link through the system chooser, copy the
 * link to the clipboard, or cancel. One click handler serves all three buttons and closes the
 * popup after any of them.
 */
package cn.elvitro.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.elvitro.R;

/**
 * 分享弹窗: 系统分享标题和链接, 复制链接, 取消
 */
public class RSharePopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept for the click handler, which uses it to start activities and read system services.
     */
    private Context context;
    private String url;
    private String title;

    public RSharePopWindow(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        view.findViewById(R.id.tvShare).setOnClickListener(this);
        view.findViewById(R.id.tvCopyLink).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShare:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // The shared text is the title, a space, then the url; for example, the title
                // "Report" and a url give "Report <url>".
                intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                // Wrapped in a chooser so the user picks the target app each time.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
                break;
            case R.id.tvCopyLink:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The title is only the clip label; the url alone is the copied text.
                clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
                Toast.makeText(context, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
                break;
        }
        // Placed outside the switch, so the cancel button and both actions all close the popup.
        dismiss();
    }
}
