/*
 * Hosts the main screen's four bottom tabs, each a pre-built fragment shown in a ViewPager and
 * paired with a RadioButton at the same index. A tab can be chosen by checking a radio button, by
 * swiping the pager, or by an intent extra in onNewIntent. Every path updates selIndex, and the
 * button and intent paths also move the pager through setSelectItem. selIndex is the only state
 * carried across recreation, because fragment and adapter state are deliberately dropped. A second
 * back press within two seconds sends the task to the background.
 */
package com.evnerex.android.qmshua;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.evnerex.android.qmshua.busi.DramaCircleHelper;
import com.evnerex.android.qmshua.utils.MediaHelper;
import com.evnerex.android.qmshua.utils.statusbar.StatusBarUtil;
import com.evnerex.android.qmshua.view.BaseFragment;
import com.evnerex.android.qmshua.view.TabDramaHomeFragment;
import com.evnerex.android.qmshua.view.TabMakeMoneyFragment;
import com.evnerex.android.qmshua.view.TabMineFragment;
import com.evnerex.android.qmshua.view.TabWithdrawFragment;

/**
 * 主页
 */
public class ShuaMiMainActivity extends AppCompatActivity {

    /**
     * Intent extra read by onNewIntent to pick a tab; when the extra is absent the home tab is
     * used.
     */
    public static final String KEY_EXTRA_TAB = "tab";
    private static final String KEY_SEL_INDEX = "selIndex";

    /**
     * Each index is at once a slot in fragments, a button in tabRBs and a page in the pager, so
     * all three must keep the same order.
     */
    public static final int TAB_INDEX_HOME = 0;
    public static final int TAB_INDEX_MAKEMONEY = 1;
    public static final int TAB_INDEX_WITHDRAW = 2;
    public static final int TAB_INDEX_MINE = 3;

    private ViewPager mViewPager;

    /**
     * Index of the current tab; restored from the saved bundle in onCreate and written back in
     * onSaveInstanceState.
     */
    private int selIndex = 0;
    private RadioButton[] tabRBs;
    private BaseFragment[] fragments;
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
     * press always shows it.
     */
    private long lastBack = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdVideoHelper.getInstance().onGameStart(this);
        DramaCircleHelper.getInstance().onMainActivityCreate();
        setContentView(R.layout.activity_main);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setLightStatusBar(this, true);
        // The pager must be found before initTabView, because that method calls setSelectItem,
        // which uses mViewPager.
        mViewPager = findViewById(R.id.video_view_pager);
        initTabView();
        initViewPager();
        // After recreation the saved tab replaces the default 0, and setSelectItem then moves the
        // pager, which by now has its adapter.
        if (savedInstanceState != null) {
            selIndex = savedInstanceState.getInt(KEY_SEL_INDEX);
        }
        setSelectItem(selIndex, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 不保存 fragment 状态
        outState.putParcelable("android:support:fragments", null);
        // Only the tab index survives, since the fragments array is rebuilt with new instances on
        // every onCreate.
        outState.putInt(KEY_SEL_INDEX, selIndex);
    }

    private void initViewPager() {
        // Built once per onCreate; getItem hands the adapter these same instances instead of
        // creating new ones.
        fragments = new BaseFragment[4];
        fragments[TAB_INDEX_HOME] = getDramaFragment();
        fragments[TAB_INDEX_MAKEMONEY] = getMakeMoneyFragment();
        fragments[TAB_INDEX_WITHDRAW] = getWithdrawFragment();
        fragments[TAB_INDEX_MINE] = getMineFragment();

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            // Returning null stops the adapter from saving page state, matching the fragment entry
            // cleared in onSaveInstanceState.
            @Override
            public Parcelable saveState() {
                return null;
            }
        };

        mViewPager.setAdapter(adapter);
        // A limit of 4 is more than the 3 other pages, so no page is torn down while the user
        // swipes between tabs.
        mViewPager.setOffscreenPageLimit(4);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // A swipe only updates selIndex and the button. Checking a button that was unchecked
            // fires its listener, which plays the click sound and asks the pager for the page it
            // already shows.
            public void onPageSelected(int position) {
                setTabSelect(position);
                tabRBs[position].setChecked(true);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private BaseFragment getDramaFragment() {
        return new TabDramaHomeFragment();
    }

    private BaseFragment getMineFragment() {
        return new TabMineFragment();
    }

    private BaseFragment getMakeMoneyFragment() {
        return new TabMakeMoneyFragment();
    }

    private BaseFragment getWithdrawFragment() {
        return new TabWithdrawFragment();
    }

    private void initTabView() {
        RadioButton tab1 = findViewById(R.id.tab1);
        RadioButton tab2 = findViewById(R.id.tab2);
        RadioButton tab3 = findViewById(R.id.tab3);
        RadioButton tab4 = findViewById(R.id.tab4);
        tabRBs = new RadioButton[]{tab1, tab2, tab3, tab4};
        for (int i = 0; i < 4; i++) {
            int index = i;
            // Unchecks are ignored; a check plays the click sound and jumps to that tab's page
            // without animation.
            tabRBs[i].setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    MediaHelper.getInstance().mediaPlay(this, R.raw.click);
                    setSelectItem(index, false);
                }
            });
        }
        setSelectItem(selIndex, false);
    }

    /**
     * selIndex is updated before the pager moves; smoothScroll false jumps straight to the page.
     */
    private void setSelectItem(int index, boolean smoothScroll) {
        setTabSelect(index);
        mViewPager.setCurrentItem(index, smoothScroll);
    }

    private void setTabSelect(int index) {
        selIndex = index;
    }

    public void switchToDramaHome() {
        setSelectItem(TAB_INDEX_HOME, false);
    }

    public void switchToWithdraw() {
        setSelectItem(TAB_INDEX_WITHDRAW, false);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses count as an exit only when they are at most 2000 ms apart. For example,
            // a press at 5000 ms after one at 4000 ms takes the else branch, while a press at 7000
            // ms shows the toast again.
            if (System.currentTimeMillis() - lastBack > 2000) {
                lastBack = System.currentTimeMillis();
                SafeToast.show(this, "再按一次退出", Toast.LENGTH_SHORT);
                // Returning true consumes the first press so the activity stays in front.
                return true;
            } else {
                //1. 实现 Home
                moveTaskToBack(false);
            }
        }
        // Keys other than back, and a second back press after moveTaskToBack, go on to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The navigation bar is hidden again each time the window regains focus.
        if (hasFocus) {
            hideBottomMenu();
        }
    }

    /**
     * 隐藏虚拟按键的方法
     */
    protected void hideBottomMenu() {
        try {    //隐藏虚拟按键
            // On API 12 to 18 only HIDE_NAVIGATION is set, which replaces any other visibility
            // flags. On KitKat and later the flags are ORed into the current ones and
            // IMMERSIVE_STICKY is added. Any exception is swallowed so the screen still works.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Callers must pass one of the TAB_INDEX values, because the number goes straight to
            // setSelectItem.
            int tabIndex = intent.getIntExtra(KEY_EXTRA_TAB, TAB_INDEX_HOME);
            setSelectItem(tabIndex, false);
        }
    }
    
}
