// Stand-in for Trinea's cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager (no registry serves it):
// a support ViewPager that, between startAutoScroll() and stopAutoScroll(), moves to the next page every 1.5 s,
// jumping back to the first page after the last, and waits while the user touches it.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScroll;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int item = (getCurrentItem() + 1) % adapter.getCount();
                setCurrentItem(item, item != 0);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            handler.removeCallbacks(next);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(next, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
