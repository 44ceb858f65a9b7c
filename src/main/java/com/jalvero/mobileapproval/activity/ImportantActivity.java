/*
 * Hosts four tab fragments under a bottom navigation bar, with a watermark overlay showing the
 * stored login name and a count badge on one tab item. Every tab switch goes through
 * changeFragment, which adds the fragment inside a back-stack transaction and puts it at the head
 * of listFragment. That head stands for the visible fragment: backFragment pops the stack and
 * drops the head together, and initBottom and onBackPressed both read it. The bar is shown only
 * while a tab fragment is on top, and Back closes the activity from any tab.
 */
package com.jalvero.mobileapproval.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.fragment.LoginFragment;
import com.jalvero.mobileapproval.fragment.important.BaseImportantFragment;
import com.jalvero.mobileapproval.fragment.important.ImportantBusinessFragment;
import com.jalvero.mobileapproval.fragment.important.ImportantCollectFragment;
import com.jalvero.mobileapproval.fragment.important.ImportantConcernFragment;
import com.jalvero.mobileapproval.fragment.important.ImportantHomeFragment;
import com.jalvero.mobileapproval.utils.BottomNavigationViewHelper;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.WaterMarkView;

import java.util.ArrayList;
import java.util.List;

public class ImportantActivity extends AppCompatActivity{
    private BottomNavigationView navigation;
    private View tabs_container;
    private ConstraintLayout container;
    private WaterMarkView watermarkview;
    /**
     * Holds the transaction opened by the latest changeFragment call; each call replaces it.
     */
    public FragmentTransaction fTransaction;
    /**
     * fragment
     */
    ImportantHomeFragment homeFragment;
    ImportantBusinessFragment businessFragment;
    ImportantCollectFragment collectFragment;
    ImportantConcernFragment concernFragment;
    public FragmentManager manager;
    /**
     * Index 0 is taken as the visible fragment; entries are added at the head by changeFragment
     * and removed from the head by backFragment.
     */
    public List<BaseImportantFragment> listFragment = new ArrayList<>();
    private UtilsSP spUtils;
    public int clickIndex =0;
    private View badge;
    private TextView bageNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//防止截屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //清除全屏标志，保留状态栏
        setContentView(R.layout.activity_important);
        spUtils = new UtilsSP(this);
        manager = this.getFragmentManager();
        // Each tab fragment is created once per activity and reused on every selection, so
        // switching back to a tab re-adds the same instance.
        homeFragment = new ImportantHomeFragment();
        businessFragment = new ImportantBusinessFragment();
        concernFragment = new ImportantConcernFragment();
        collectFragment = new ImportantCollectFragment();

        watermarkview = (WaterMarkView) findViewById(R.id.watermarkview);
        // The watermark text is the login name read from stored preferences.
        watermarkview.setLeanValue(330, new UtilsSP(this).getStringData("login_name"));
        watermarkview.setVisibility(View.VISIBLE);
        tabs_container = findViewById(R.id.tabs_container);
        container = (ConstraintLayout) findViewById(R.id.container);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The menu view is the bar's first child; index 2 is the third item, which receives the
        // badge.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(2);
        badge = LayoutInflater.from(this).inflate(R.layout.item_main_badge, menuView, false);
        badge.setVisibility(View.GONE);
        bageNum = (TextView) badge.findViewById(R.id.tv_msg_count);
        // With horizontal-centre gravity in the item's FrameLayout, the left margin shifts the
        // badge 15dp right of centre, and the top margin moves it 10dp down.
        FrameLayout.LayoutParams bl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bl.gravity = Gravity.CENTER_HORIZONTAL;
        bl.topMargin = UtilsDensity.dip2px(this, 10);
        bl.leftMargin = UtilsDensity.dip2px(this, 15);
        badge.setLayoutParams(bl);
        itemView.addView(badge);
        // Opens on the home tab, so listFragment starts with one entry.
        changeFragment(homeFragment,true);
    }
    /**
     * 显示小红点
     * @param num 红点上显示的数量
     */
    public void showMsg(String num) {
        UtilsLog.e("showMsg","num: "+num);
        // A null or empty string hides the badge; any other text is shown as given, so "0" still
        // shows a visible badge.
        if (!TextUtils.isEmpty(num)) {
            badge.setVisibility(View.VISIBLE);
            bageNum.setText(num);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
    /**
     * 更改Fragment
     *
     * @param fragment 要显示的Fragment
     */
    public  void changeFragment(BaseImportantFragment fragment, boolean... init) {
        // A null fragment is ignored and no transaction is opened.
        if (fragment == null) {
            return;
        }
        // Each call opens a new transaction, committed at the end of this method.
        fTransaction = manager.beginTransaction();
        // With targetSdk 28 the manager would merge a remove and add of the same fragment into
        // nothing; kept in order, a re-selected tab runs onResume again (favourites reload there).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) fTransaction.setReorderingAllowed(false);
        // Re-selecting a tab removes the fragment in the same transaction and drops its old list
        // entry, so it moves to the head instead of appearing twice. For example, selecting Home,
        // then Concern, then Home gives the list [Home, Concern].
        if (fragment.isAdded()){
            UtilsLog.e("changeFragment", "============================== ");
            fTransaction.remove(fragment);
            listFragment.remove(fragment);
        }
        fTransaction.setCustomAnimations(R.animator.fragment_in, R.animator.fragment_out, R.animator.fragment_in, R.animator.fragment_out);
        // Every switch becomes a back-stack entry, which backFragment later pops.
        fTransaction.addToBackStack(null);
        fTransaction.add(R.id.tabs_container, fragment);
        // The commit runs asynchronously and is still allowed after state is saved, so the list
        // and bottom bar are updated before the fragment actually appears.
        fTransaction.commitAllowingStateLoss();
        listFragment.add(0, fragment);
        initWatermark(fragment);
        initBottom();
    }

    /**
     * Reads the head of the local list rather than asking the FragmentManager.
     */
    private Fragment getVisibleFragment() {
        if (listFragment.size() > 0) {
            return listFragment.get(0);
        } else
            return null;
    }

    public void backFragment() {
        // The pop runs synchronously, and then the list head is dropped to stay in step. If the
        // back stack is empty, nothing is popped but a list entry is still removed.
        this.getFragmentManager().popBackStackImmediate();
        if (listFragment.size() > 0) {
            listFragment.remove(0);
        }
        initBottom();
    }

    /**
     * 重新绘制底部菜单
     */
    private void initBottom() {
        // Compares simple class names: the bar is visible only when the top fragment is one of the
        // four tab classes. An empty list leaves the bar unchanged.
        if (getVisibleFragment() != null) {
            String currentFraName = getVisibleFragment().getClass().getSimpleName();
            if (ImportantBusinessFragment.class.getSimpleName().equals(currentFraName)
                    || ImportantCollectFragment.class.getSimpleName().equals(currentFraName)
                    || ImportantHomeFragment.class.getSimpleName().equals(currentFraName)
                    || ImportantConcernFragment.class.getSimpleName().equals(currentFraName)) {
                controlBottom(true);
            } else {
                controlBottom(false);
            }
        } else
            return;

    }

    /**
     * 绘制底部导航
     *
     * @param show 是否显示底部导航
     */
    public void controlBottom(boolean show) {
        if (show) {
            navigation.setVisibility(View.VISIBLE);
        } else {
            navigation.setVisibility(View.GONE);
        }
    }

    /**
     * 底部切换监听事件
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each menu id maps to one tab fragment. An unknown id returns false, so the bar does
            // not mark that item as selected.
            switch (item.getItemId()) {
                case R.id.navigation_bumen:
                    changeFragment(homeFragment,false);
                    return true;
                case R.id.navigation_guanzhu:
                    changeFragment(concernFragment,false);
                    return true;
                case R.id.navigation_shoucang:
                    changeFragment(collectFragment,false);
                    return true;
                case R.id.navigation_yewu:
                    changeFragment(businessFragment,false);
                    return true;
            }
            return false;
        }
    };

    private void initWatermark(BaseImportantFragment fragment) {
        watermarkview.setLeanValue(330, spUtils.getStringData("login_name"));
        // The watermark is hidden only for a fragment whose simple name matches LoginFragment;
        // every other fragment shows it.
        if (fragment.getClass().getSimpleName().equals(LoginFragment.class.getSimpleName())) {
            watermarkview.setVisibility(View.GONE);
        } else {
            watermarkview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更改后退按钮
     */
    @Override
    public void onBackPressed() {
        // The superclass method is not called, so the default Back handling never runs. On a tab
        // fragment the activity finishes; on any other fragment one entry is popped. For example,
        // with a non-tab fragment above Concern, the first Back returns to Concern and the second
        // closes the activity. An empty list makes Back do nothing.
        if (getVisibleFragment() != null) {
            if (getVisibleFragment().getClass() != null) {
                if (getVisibleFragment().getClass().getSimpleName() != null) {
                    String className = getVisibleFragment().getClass().getSimpleName();
                    if (className.equals(ImportantHomeFragment.class.getSimpleName())
                            || className.equals(ImportantBusinessFragment.class.getSimpleName())
                            || className.equals(ImportantCollectFragment.class.getSimpleName())
                            || className.equals(ImportantConcernFragment.class.getSimpleName())) {
                        finishImportant();
                    } else {
                        backFragment();
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * 退出页面
     */
    public void finishImportant() {
        // Clears the list and resets clickIndex before finishing, so no fragment entries remain on
        // this instance.
        listFragment.clear(); //清空fragment
        clickIndex = 0;
        finish();
    }
}
