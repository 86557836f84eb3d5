/*
 * Shows a first-launch introduction of four swipeable images, then leads on to ContainerActivity.
 * onCreate sets the layout and looks up the views, and then fillData runs. fillData builds one
 * ImageView per image URI, loads each through ImageLoader, and passes the views to a
 * ViewPagerAdapter. A page listener shows the next button only while the last page is in view.
 * Tapping the button opens ContainerActivity and closes this screen.
 */
package cn.elvitro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.elvitro.R;
import cn.elvitro.adapter.ViewPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MWelcomeActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager scrollView;
    private ImageView btnNext;

    private void assignViews() {
        scrollView = (ViewPager) findViewById(R.id.scrollView);
        btnNext = (ImageView) findViewById(R.id.btnNext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_activity_welcome);
        // assignViews must run first, because fillData uses btnNext and scrollView.
        assignViews();
        fillData();
    }

    /**
     * Its size sets the last-page index that the page listener checks.
     */
    private List<String> dataList;

    private void fillData() {
        btnNext.setOnClickListener(this);
        dataList = new ArrayList<>();
        List<View> list = new ArrayList<>();
        dataList.add("drawable://2130837676");
        dataList.add("drawable://2130837677");
        dataList.add("drawable://2130837678");
        dataList.add("drawable://2130837679");

        ImageView view = new ImageView(this);
        // ImageLoader must already be configured with init, or displayImage throws.
        ImageLoader.getInstance().displayImage(dataList.get(0), view);
        list.add(view);

        ImageView view2 = new ImageView(this);
        ImageLoader.getInstance().displayImage(dataList.get(1), view2);
        list.add(view2);

        ImageView view3 = new ImageView(this);
        ImageLoader.getInstance().displayImage(dataList.get(2), view3);
        list.add(view3);

        ImageView view4 = new ImageView(this);
        ImageLoader.getInstance().displayImage(dataList.get(3), view4);
        list.add(view4);

        ViewPagerAdapter imagePagerAdapter = new ViewPagerAdapter(list);
        scrollView.setAdapter(imagePagerAdapter);
        scrollView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int scrollPosition;
            float mPositionOffset;
            int mPositionOffsetPixels;

            boolean canScroll = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Here position is the page at the left edge of the view, so with four pages the
                // button appears only once page 3 fully settles. It hides as soon as a drag back
                // toward page 2 begins.
                scrollPosition = position;
                mPositionOffset = positionOffset;
                mPositionOffsetPixels = positionOffsetPixels;
                // canScroll stays true only while the offset is exactly 0; any partial scroll
                // clears it.
                canScroll = canScroll && positionOffset == 0;
                // the next button is shown only on the last page
                btnNext.setVisibility(position == dataList.size() - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageSelected(int position) {
                // Records the settled page for the idle-state check in onPageScrollStateChanged.
                scrollPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // canScroll records that the user started a drag.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    canScroll = true;
                }
                if (state == ViewPager.SCROLL_STATE_IDLE && scrollPosition == dataList.size() - 1 && canScroll) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // btnNext is the only view given this listener, so any click here opens ContainerActivity.
        // finish keeps the user from returning to the introduction with back.
        Intent intent = new Intent(this,ContainerActivity.class);
        startActivity(intent);
        finish();
    }
}
