/*
 * Builds a full-width popup from pop_super_tool in which each tool view opens
 * MineControllerActivity with its own START value and then closes the popup, while tvCancel only
 * closes it.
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
 * 超级工具弹窗: 八个工具, 依次打开 START 30..37
 */
public class SuperToolPopWindow extends PopupWindow {

    /**
     * Order matters: the tool at index i is sent START = SUPERTOLL_S + i, so reordering or
     * inserting ids changes which screen every later tool opens.
     */
    private static final int[] TOOL_IDS = {R.id.tvToolS, R.id.tvToolAV, R.id.tvToolA, R.id.tvToolV,
            R.id.tvToolW, R.id.tvToolVA, R.id.tvToolVar, R.id.tvToolResistor};

    public SuperToolPopWindow(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_super_tool, null);
        for (int i = 0; i < TOOL_IDS.length; i++) {
            // A fresh final copy on each pass gives each click listener its own value rather than
            // the loop counter.
            final int start = MineControllerActivity.SUPERTOLL_S + i;
            view.findViewById(TOOL_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MineControllerActivity.class);
                    intent.putExtra("START", start);
                    context.startActivity(intent);
                    dismiss();
                }
            });
        }
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Focusable, so the popup takes input focus while it is shown.
        setFocusable(true);
    }
}
