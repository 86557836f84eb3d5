/*
 * Hosts four pages (home, doctor, message, mine) in a ViewPager and keeps them in step with four
 * radio buttons. Checking a button moves the pager, and selecting a page checks the matching
 * button. onCreate sets the layout, binds the views, then builds the fragments and adapter. The
 * getters create a fragment on demand, and showFragment places a fragment into a separate
 * container view outside the pager.
 */
package cn.elvitro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import cn.elvitro.R;
import cn.elvitro.adapter.ContainerFragmentPagerAdapter;
import cn.elvitro.fragment.index.DoctorFragment;
import cn.elvitro.fragment.index.HomePageFragment;
import cn.elvitro.fragment.index.MessageFragment;
import cn.elvitro.fragment.index.MineFragment;

import java.util.ArrayList;
import java.util.List;

public class ContainerTabActivity extends FragmentActivity {

    @Bind(R.id.viewPager)
    ViewPager viewPager;
    /**
     * The id order gives each button's list index, which must equal its page index in the pager
     * and in mOnCheckedChanged.
     */
    @Bind({R.id.ibHomePage, R.id.ibDoctor, R.id.ibMessage, R.id.ibMine})
    List<RadioButton> tabsList;

    private HomePageFragment homePageFragment;
    private DoctorFragment doctorFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    /**
     * Both this field and fragmentTransaction are assigned only by showFragment, which starts a
     * new transaction on every call.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_tab);
        // Binding must come before initFragment, which reads viewPager and tabsList.
        ButterKnife.bind(this);

        initFragment();
    }

    private void initFragment() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        homePageFragment = HomePageFragment.newInstance("", "");
        mineFragment = MineFragment.newInstance("", "");
        messageFragment = MessageFragment.newInstance("", "");
        doctorFragment = DoctorFragment.newInstance("","");
        // The add order fixes the page positions: home 0, doctor 1, message 2, mine 3.
        fragments.add(homePageFragment);
        fragments.add(doctorFragment);
        fragments.add(messageFragment);
        fragments.add(mineFragment);

        //使用自定义的适配器
        ContainerFragmentPagerAdapter adapter = new ContainerFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, swiping to page 2 checks tabsList.get(2), the ibMessage button,
                // which re-enters mOnCheckedChanged and requests page 2 again.
                tabsList.get(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void showFragment(Fragment fragment) {
        // A null fragment is silently ignored.
        if (fragment != null) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment the container holds, and commit schedules the
            // change rather than applying it at once.
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    @OnCheckedChanged({R.id.ibHomePage, R.id.ibDoctor, R.id.ibMessage, R.id.ibMine})
    public void mOnCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are skipped, so only the newly checked button moves the pager.
        if (isChecked) {
            // For example, checking ibDoctor moves the pager to page 1, the doctor fragment.
            switch (buttonView.getId()) {
                case R.id.ibHomePage:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.ibDoctor:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.ibMessage:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.ibMine:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    }

    public MessageFragment getMessageFragment() {
        messageFragment = MessageFragment.newInstance("", "");
        return messageFragment;
    }

    public MineFragment getMineFragment() {
        // Creates the fragment only if initFragment or an earlier call has not set it.
        if (mineFragment == null) {
            mineFragment = MineFragment.newInstance("", "");
        }
        return mineFragment;
    }

    public HomePageFragment getHomePageFragment() {
        if (homePageFragment == null) {
            homePageFragment = HomePageFragment.newInstance("", "");
        }
        return homePageFragment;
    }

    public DoctorFragment getDoctorFragment()
    {
        if (doctorFragment == null){
            doctorFragment = DoctorFragment.newInstance("","");
        }
        return doctorFragment;
    }
}
