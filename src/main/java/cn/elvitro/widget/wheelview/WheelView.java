/*
 * Vertical picker that inflates every adapter item up front into one inner LinearLayout and shows
 * five rows by translating that layout by (2 - currentItem) * itemHeight + offset. A drag changes
 * only offset. On release, settle() animates offset to a whole-row value, then moves it into
 * currentItem and resets offset to 0. Scroll listeners hear the first move of a drag and the end
 * of that animation.
 */
package cn.elvitro.widget.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elvitro.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示适配器的各项，拖动或快速滑动选中一项，当前项居中
 */
public class WheelView extends ViewGroup {

    private AbstractWheelTextAdapter viewAdapter;
    private LinearLayout itemsLayout;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private int currentItem;
    private final int visibleItems = 5;
    private int itemHeight;
    /** 拖动中相对当前项的偏移（像素，向下为正） */
    private float offset;
    private float lastY;
    /**
     * Set on a drag's first move and cleared only when the settle animation ends, so a press
     * without movement never settles or notifies.
     */
    private boolean scrolling;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
        linePaint.setColor(0xFF999999);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        itemsLayout.removeAllViews();
        if (adapter != null) {
            // Every item view is inflated at once in adapter order, so a child's index equals its
            // item index.
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                itemsLayout.addView(adapter.getItem(i, itemsLayout));
            }
        }
        currentItem = 0;
        offset = 0;
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsLayout.getChildCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped, e.g. 12 with 10 items selects 9; no scroll listener is
        // told.
        currentItem = Math.max(0, Math.min(index, count - 1));
        offset = 0;
        updatePosition();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Items get the wheel's exact width, or pick their own when the parent leaves width
        // unspecified; height is unspecified, so the inner layout takes the full height of all
        // items.
        itemsLayout.measure(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Row height comes from the first item and every row is treated as that height; with no
        // items, a 40dp fallback keeps the wheel five rows tall.
        itemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight()
                : (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        itemsLayout.layout(0, 0, r - l, itemsLayout.getMeasuredHeight());
        updatePosition();
    }

    private void updatePosition() {
        // Example: itemHeight 100 and currentItem 3 give (2 - 3) * 100 = -100, which puts item 3's
        // top at 300 - 100 = 200, the middle row; a positive offset pulls earlier items down into
        // view.
        itemsLayout.setTranslationY((visibleItems / 2 - currentItem) * itemHeight + offset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 选中框的上下两条线
        float top = (visibleItems / 2) * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = itemsLayout.getChildCount();
        // Events are still consumed here, so a disabled or empty wheel also keeps them from
        // reaching views behind it.
        if (!isEnabled() || count == 0 || itemHeight == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    // end() jumps the running animation to its final value and runs its end
                    // listener, so a new drag starts from a settled currentItem.
                    settleAnimator.end();
                }
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 不越过第一项和最后一项
                offset = Math.max(-(count - 1 - currentItem) * itemHeight, Math.min(offset, currentItem * itemHeight));
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float fling = velocityTracker.getYVelocity() / 4;
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrolling) {
                    // Velocity is in pixels per second, and a quarter of it is added as fling
                    // travel; e.g. currentItem 3, offset -130 and fling -200 give round(-330 /
                    // 100) = -3, so the target is 6, then clamped to 0..count-1.
                    int target = currentItem - Math.round((offset + fling) / itemHeight);
                    settle(Math.max(0, Math.min(target, count - 1)));
                }
                break;
        }
        return true;
    }

    /**
     * 滑到目标项后结束滚动
     */
    private void settle(final int target) {
        // Ends at (currentItem - target) * itemHeight, e.g. 3 to 6 gives -300, which is the same
        // translation as currentItem 6 with offset 0, so the swap in onAnimationEnd causes no
        // jump.
        settleAnimator = ValueAnimator.ofFloat(offset, (currentItem - target) * itemHeight);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                updatePosition();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                currentItem = target;
                offset = 0;
                updatePosition();
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        settleAnimator.start();
    }
}
