// Stand-in for io.github.onivas.promotedactions.PromotedActionsLibrary (no registry serves it), without animation:
// the items and, below them, the main button stand in a column at the bottom centre of the frame given to setup.
// The items are hidden until the main button opens them; it closes them again, as close() does, and each change
// calls OpenListener.open(mainButton, isOpened).
package io.github.onivas.promotedactions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PromotedActionsLibrary {

    public interface OpenListener {
        void open(ImageButton mainButton, boolean isOpened);
    }

    private Context context;
    private LinearLayout column;
    private final List<ImageButton> items = new ArrayList<ImageButton>();
    private ImageButton mainButton;
    private OpenListener openListener;
    private boolean opened;

    public void setup(Context context, FrameLayout frameLayout) {
        this.context = context;
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        frameLayout.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public ImageButton addItem(Drawable drawable, View.OnClickListener onClickListener) {
        ImageButton button = button(drawable);
        button.setOnClickListener(onClickListener);
        button.setVisibility(View.GONE);
        items.add(button);
        // Items stay above the main button even if they are added after it.
        column.addView(button, items.size() - 1);
        return button;
    }

    public ImageButton addMainItem(Drawable drawable, OpenListener listener) {
        openListener = listener;
        mainButton = button(drawable);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(!opened);
            }
        });
        column.addView(mainButton);
        return mainButton;
    }

    public void close() {
        if (opened) {
            show(false);
        }
    }

    private void show(boolean open) {
        opened = open;
        for (ImageButton item : items) {
            item.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        if (openListener != null) {
            openListener.open(mainButton, open);
        }
    }

    private ImageButton button(Drawable drawable) {
        ImageButton button = new ImageButton(context);
        button.setImageDrawable(drawable);
        button.setBackgroundDrawable(null);
        return button;
    }
}
