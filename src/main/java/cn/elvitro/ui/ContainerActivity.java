/*
 * Hosts four main screens in one container, switched by a row of radio tabs, plus a floating menu
 * of shortcut actions. A checked tab records itself in currentChoosenTab and replaces the
 * container's fragment. The message and mine tabs first ask UserUtils.loginValid; when the user is
 * not logged in, they re-check the recorded tab after a short delay. EventBus events tagged
 * changeTab and newMessage let other code switch tabs or mark the message tab. On first use a
 * three-page guide image covers the screen, and finishing it is saved in shared preferences so it
 * does not return.
 */
package cn.elvitro.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.elvitro.R;
import cn.elvitro.fragment.index.DoctorFragment;
import cn.elvitro.fragment.index.HomePageFragment;
import cn.elvitro.fragment.index.MessageFragment;
import cn.elvitro.fragment.index.MineFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.RIMUtils;
import cn.elvitro.utils.UserUtils;

import io.github.onivas.promotedactions.PromotedActionsLibrary;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ContainerActivity extends FragmentActivity {

    /**
     * Reassigned on every showFragment call, so they hold only the most recent transaction.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HomePageFragment homePageFragment;
    private MineFragment mineFragment;
    private MessageFragment messageFragment;
    private DoctorFragment doctorFragment;
    private PromotedActionsLibrary promotedActionsLibrary;

    @Bind(R.id.ibHomePage)
    RadioButton ibHomePage;
    @Bind(R.id.ibDoctor)
    RadioButton ibDoctor;
    @Bind(R.id.ibMessage)
    RadioButton ibMessage;
    @Bind(R.id.ibMine)
    RadioButton ibMine;
    @Bind(R.id.rg_menu)
    RadioGroup rgMenu;
    @Bind(R.id.container)
    FrameLayout container;
    @Bind(R.id.rlToolBar)
    RelativeLayout rlToolBar;
    @Bind(R.id.btnCenter)
    Button btnCenter;
    @Bind(R.id.flMenu)
    FrameLayout flMenu;
    @Bind(R.id.ivGuide)
    ImageView ivGuide;
    @Bind(R.id.ivBG)
    ImageView ivBG;

    /**
     * Id of the tab whose fragment was last shown. Login-gated tabs fall back to it when the login
     * check fails.
     */
    private int currentChoosenTab = R.id.ibHomePage;
    /**
     * Guide page counter: 1 before the first tap, then advanced on every guide tap.
     */
    private int clickCounter = 1;
    /**
     * Mirrors the welcomeLoad preference and stays true until the guide's last page is tapped.
     */
    private boolean isFirstUse = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so the @Subscriber methods receive events
        // only while the activity exists.
        EventBus.getDefault().register(this);

        initFragment();
        initView();
        // Must follow bind and initFragment. Checking the home tab runs mOnCheckedChanged through
        // the bound listeners, which shows the home fragment as the first screen.
        rgMenu.check(currentChoosenTab);
    }

    private void initView() {
        promotedActionsLibrary = new PromotedActionsLibrary();
        promotedActionsLibrary.setup(getApplicationContext(), flMenu);

        // Both shortcut items recheck login before acting and close the menu whatever the result.
        // Only a logged-in user reaches MineControllerActivity, with the START extra choosing its
        // mode.
        promotedActionsLibrary.addItem(getResources().getDrawable(R.drawable.center_add_icon), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtils.loginValid(new UserUtils.LoginValidListener() {
                    @Override
                    public void checker(final boolean isLogin) {
                        promotedActionsLibrary.close();
                        if (isLogin) {
                            Intent intent = new Intent(ContainerActivity.this, MineControllerActivity.class);
                            intent.putExtra("START", MineControllerActivity.MODE_NEW_PROJECT);
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        promotedActionsLibrary.addItem(getResources().getDrawable(R.drawable.center_read_icon), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtils.loginValid(new UserUtils.LoginValidListener() {
                    @Override
                    public void checker(final boolean isLogin) {
                        promotedActionsLibrary.close();
                        if (isLogin) {
                            Intent intent = new Intent(ContainerActivity.this, MineControllerActivity.class);
                            intent.putExtra("START", MineControllerActivity.MODE_PROJECT_LATEST);
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        // Keeps ivBG and the main icon in step with the menu. When open, it shows ivBG and the
        // cancel icon; when closed, it hides ivBG and restores the normal icon.
        promotedActionsLibrary.addMainItem(getResources().getDrawable(R.drawable.center_icon_selector_normal), new PromotedActionsLibrary.OpenListener() {
            @Override
            public void open(ImageButton mainButton, boolean isOpened) {
                ivBG.setVisibility(isOpened ? View.VISIBLE : View.GONE);
                mainButton.setImageResource(isOpened ? R.drawable.center_cancel_icon : R.drawable.center_icon_selector_normal);
            }
        });
        // Closes the shortcut menu when the menu frame loses focus.
        flMenu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    promotedActionsLibrary.close();
                }
            }
        });

        //获取是否是首次使用的标识
        SharedPreferences settings = getSharedPreferences("welcomeLoad", MODE_PRIVATE);
        // Defaults to true, so a fresh install with no saved preference shows the guide.
        isFirstUse = settings.getBoolean("isFirstUse", true);
        /**
         * 延时加载引导图片
         */
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Reads isFirstUse when the task runs, 500 ms after setup, rather than when it was
                // posted.
                ivGuide.setVisibility(isFirstUse ? View.VISIBLE : View.GONE);
            }
        }, 500);
    }


    /**
     * 初始化fragment
     */
    private void initFragment() {
        // Creates the instances up front. The lazy getters below create one only when a field is
        // still null, except the message getter, which always makes a new one.
        homePageFragment = HomePageFragment.newInstance("", "");
        mineFragment = MineFragment.newInstance("", "");
        messageFragment = MessageFragment.newInstance("", "");
        doctorFragment = DoctorFragment.newInstance("", "");
    }

    /**
     * 加载一个fragment
     */
    public synchronized void showFragment(Fragment fragment) {
        // A fragment that is already added is skipped, so re-checking the current tab (as the
        // login fallback does) does not replace it. A null fragment is ignored.
        if (fragment != null && !fragment.isAdded()) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            // commitAllowingStateLoss lets the switch go through even after the activity's state
            // has been saved, such as when a delayed re-check fires late. The cost is that this
            // change may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Subscriber(tag = "changeTab")
    public void changeTab(final int ibId) {
        new Handler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        rgMenu.check(ibId);
                    }
                });
    }

    @Subscriber(tag = "newMessage")
    public void newMessage(int messageNum) {
        Drawable img = getResources().getDrawable(R.drawable.new_message_rb_selector);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        ibMessage.setCompoundDrawables(null, img, null, null);
    }

    @OnCheckedChanged({R.id.ibHomePage, R.id.ibMessage, R.id.ibMine, R.id.ibDoctor})
    public void mOnCheckedChanged(CompoundButton view, boolean checked) {
        // Unchecks are ignored; only the newly checked tab acts.
        if (checked)
            switch (view.getId()) {
                case R.id.ibHomePage:
                    currentChoosenTab = R.id.ibHomePage;
                    showFragment(getHomePageFragment());
                    break;
                case R.id.ibDoctor:
                    currentChoosenTab = R.id.ibDoctor;
                    showFragment(getDoctorFragment());
                    break;
                case R.id.ibMessage:
                    // Opening the message tab while logged in restores its normal icon, undoing
                    // the marker set by newMessage.
                    UserUtils.loginValid(new UserUtils.LoginValidListener() {
                        @Override
                        public void checker(boolean isLogin) {
                            if (isLogin) {
                                Drawable img = getResources().getDrawable(R.drawable.message_rb_selector);
                                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                ibMessage.setCompoundDrawables(null, img, null, null);
                                currentChoosenTab = R.id.ibMessage;
                                showFragment(getMessageFragment());
                            } else {
                                // When not logged in, the tapped tab stays checked for half a
                                // second before the recorded tab is re-checked. For example,
                                // tapping Message while on Doctor and logged out re-checks
                                // ibDoctor; its fragment is already added, so showFragment does
                                // nothing.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rgMenu.check(currentChoosenTab);
                                    }
                                }, 500);
                            }
                        }
                    });
                    break;
                case R.id.ibMine:
                    UserUtils.loginValid(new UserUtils.LoginValidListener() {
                        @Override
                        public void checker(boolean isLogin) {
                            if (isLogin) {
                                currentChoosenTab = R.id.ibMine;
                                showFragment(getMineFragment());
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rgMenu.check(currentChoosenTab);
                                    }
                                }, 500);
                            }
                        }
                    });
                    break;
            }
    }

    @OnClick({R.id.ivGuide})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivGuide:
                // First tap shows guide_2, second shows guide_3, and third hides the guide and
                // saves isFirstUse=false. The counter then stands at 4, so later taps match no
                // case.
                switch (clickCounter) {
                    case 1:
                        ivGuide.setImageResource(R.drawable.guide_2);
                        break;
                    case 2:
                        ivGuide.setImageResource(R.drawable.guide_3);
                        break;
                    case 3:
                        isFirstUse = false;
                        ivGuide.setVisibility(View.GONE);
                        SharedPreferences settings = getSharedPreferences("welcomeLoad", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("isFirstUse", isFirstUse);
                        // commit writes the preference synchronously, so the flag is on disk
                        // before this method returns.
                        editor.commit();
                        break;
                }
                clickCounter++;
                break;
        }
    }

    /**
     * A new instance has never been added, so showFragment replaces the container every time the
     * message tab is chosen.
     */
    public MessageFragment getMessageFragment() {
        // 每次都创建新的实例
        messageFragment = MessageFragment.newInstance("", "");
        return messageFragment;
    }

    /**
     * These lazy getters reuse one instance each, which lets showFragment recognise it as already
     * added.
     */
    public MineFragment getMineFragment() {
        if (mineFragment == null)
            mineFragment = MineFragment.newInstance("", "");
        return mineFragment;
    }

    public HomePageFragment getHomePageFragment() {
        if (homePageFragment == null)
            homePageFragment = HomePageFragment.newInstance("", "");
        return homePageFragment;
    }

    public DoctorFragment getDoctorFragment() {
        if (doctorFragment == null)
            doctorFragment = DoctorFragment.newInstance("", "");
        return doctorFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RIMUtils.registUnReadedListener is called only when a user is stored, and again on every
        // such resume.
        if (UserUtils.getUser(this) != null) {
            RIMUtils.registUnReadedListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate, so the bus stops delivering to this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
