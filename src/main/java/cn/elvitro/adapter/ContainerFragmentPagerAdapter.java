/*
 * Pager adapter that serves home-tab fragments by position from a caller-supplied list. The tab
 * count is the size of that list, and FragmentPagerAdapter keeps the fragments it creates in the
 * fragment manager.
 */
package cn.elvitro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页各个tab的fragment
 */
public class ContainerFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public ContainerFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
