/*
 * Full-width popup from pop_video_hb with one shared click handler for its three views: video and
 * manual each open MineControllerActivity with a START mode, and cancel only closes the popup.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.elvitro.R;
import cn.elvitro.ui.mine.MineControllerActivity;

/**
 * 视频和说明书弹窗: 视频 START 26, 说明书 START 25
 */
public class VideoHbPopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept so that onClick, which runs after construction, can build the intent.
     */
    private Context context;

    public VideoHbPopWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_video_hb, null);
        view.findViewById(R.id.tvVideo).setOnClickListener(this);
        view.findViewById(R.id.tvManual).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // Every click, cancel included, ends in dismiss(); any id other than tvVideo that reaches
        // this branch is treated as the manual and opens MODE_PROJECT_PDF.
        if (v.getId() != R.id.tvCancel) {
            Intent intent = new Intent(context, MineControllerActivity.class);
            intent.putExtra("START", v.getId() == R.id.tvVideo ? MineControllerActivity.MODE_PROJECT_VIDEO : MineControllerActivity.MODE_PROJECT_PDF);
            context.startActivity(intent);
        }
        dismiss();
    }
}
