/*
 * Builds the home list's header: an auto-scrolling pager with a circle indicator, four shortcut
 * texts and a "more popular projects" row. Each constructor inflates the layout into this view,
 * caches the children and registers this view as the click listener on the five tappable ones.
 * fillData swaps the pager's adapter and relinks the indicator. The getters hand out the children
 * so a host can change their content or listeners.
 */
package cn.elvitro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.viewpagerindicator.CirclePageIndicator;

public class HomepageListHeader extends LinearLayout implements View.OnClickListener {
    private TextView tvSuperTool, tvVideHb, tvDeviceTest, tvHelp;
    private RelativeLayout rlMorePopularProject;
    private CirclePageIndicator indicator;

    public HomepageListHeader(Context context) {
        super(context);
        initView();
    }

    public HomepageListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomepageListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomepageListHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.homepage_list_header, this);
        autoScrollViewPager = (AutoScrollViewPager) view.findViewById(R.id.autoScrollViewPager);
        tvHelp = (TextView) view.findViewById(R.id.tvHelp);
        tvDeviceTest = (TextView) view.findViewById(R.id.tvDeviceTest);
        tvSuperTool = (TextView) view.findViewById(R.id.tvSuperTool);
        tvVideHb = (TextView) view.findViewById(R.id.tvVideoHb);
        rlMorePopularProject = (RelativeLayout) view.findViewById(R.id.rlMorePopularProject);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Of these five, onClick acts only on rlMorePopularProject. The four texts do nothing here
        // unless a host replaces their listener through the getters, since setOnClickListener
        // replaces the current one.
        tvHelp.setOnClickListener(this);
        tvDeviceTest.setOnClickListener(this);
        tvSuperTool.setOnClickListener(this);
        tvVideHb.setOnClickListener(this);
        rlMorePopularProject.setOnClickListener(this);
    }

    public void fillData(PagerAdapter pagerAdapter) {
        // Auto-scroll stops while the adapter changes and restarts after it. The indicator is
        // linked last because CirclePageIndicator requires the pager to already have an adapter.
        autoScrollViewPager.stopAutoScroll();
        autoScrollViewPager.setAdapter(pagerAdapter);
        autoScrollViewPager.startAutoScroll();
        indicator.setViewPager(autoScrollViewPager);
    }

    public TextView getTvSuperTool() {
        return tvSuperTool;
    }

    public TextView getTvVideHb() {
        return tvVideHb;
    }

    public TextView getTvDeviceTest() {
        return tvDeviceTest;
    }

    public TextView getTvHelp() {
        return tvHelp;
    }

    public RelativeLayout getRlMorePopularProject() {
        return rlMorePopularProject;
    }

    private AutoScrollViewPager autoScrollViewPager;

    public AutoScrollViewPager getAutoScrollViewPager() {
        return autoScrollViewPager;
    }

    @Override
    public void onClick(View v) {
        // Ids other than rlMorePopularProject match no case and are ignored.
        switch (v.getId()) {
            case R.id.rlMorePopularProject:
                Intent intentM = new Intent(getContext(), MineControllerActivity.class);
                intentM.putExtra("START", MineControllerActivity.MODE_MORE_POPULAR_PROJECT);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
                // Activity.
                intentM.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intentM);
                break;
        }

    }
}
