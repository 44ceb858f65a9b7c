/*
 * Shows a full-screen popup with a gesture lock that either records a new gesture from two
 * matching draws or checks a drawn gesture against the one stored through UtilsSP. showPopAwindow
 * builds the window once, then on each call sets the mode, installs the matching gesture listener
 * on the lock view and shows the window over the parent view. The listeners write the stored key
 * and flags, set MainActivity.isShowPWPWD where the mode calls for it, and dismiss the window.
 * Every dismissal, whatever its cause, reports back through OnSuccess with the value 1.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsSP;

/**
 * Full-screen gesture popup: mode 0 records a new gesture, mode 1 or 2 checks the gesture against
 * the saved key.
 */
public class PWPrivatePWD extends LinearLayout implements View.OnClickListener, GTConstants {

    private View parent;
    private PopupWindow window;
    private LinearLayout pw_hp_ll;
    private Context context;
    private OnSuccess oSuccess;
    private GestureLockView mGlvSet;
    private TextView mTvTip;
    private TextView mTvTitle;

    // 保存手势密码
    private String tempKey = null;
    /**
     * False while mode 0 waits for the first draw and true while it waits for the confirming draw.
     * It is reset after every second draw, whether or not that draw matched.
     */
    private boolean hasInput = false;
    private MainActivity mActivity;
    private UtilsSP spUtils;

    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * The auth listener reads this when a gesture finishes, not when the listener is installed, so
     * the most recent showPopAwindow call decides what a match does.
     */
    private int mode;

    public PWPrivatePWD(Context context, View parent) {
        super(context);
        this.context = context;
        this.parent = parent;
        // The context must be a MainActivity, or construction fails with a ClassCastException.
        this.mActivity = (MainActivity) context;
        spUtils=new UtilsSP(mActivity);
    }

    /**
     * Set as the root layout's listener so that taps on the backdrop are consumed and do nothing;
     * the gesture listeners close the window by calling dismiss().
     */
    @Override
    public void onClick(View v) {
        // 点击背景不关闭弹窗
    }

    public void showPopAwindow(int mode) {
        this.mode = mode;
        // Inflation and window creation happen on the first call only; later calls reuse the same
        // views and window and only reconfigure them.
        if (window == null) {
            View v = View.inflate(context, R.layout.pw_private_pwd, null);
            initView(v);
            window = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // The listener is replaced on every show and fires on any dismissal, not only after a
        // matched gesture, so the caller receives 1 even when no gesture was confirmed.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (oSuccess != null) {
                    oSuccess.onClick(1);// 刷新数据
                }
            }
        });

        // Any mode other than 0, 1 or 2 leaves the title and the gesture listener unchanged.
        if (mode==0){
            hasInput = false;// a gesture drawn before the popup was closed is not kept
            initGesLockSet();
            mTvTitle.setText(mActivity.getString(R.string.lock_set));
        }else if (mode==1||mode==2){
            mTvTitle.setText(mActivity.getString(R.string.lock_auth));
            initGesLockAuth();
        }

        shimmerFrameLayout.startShimmerAnimation();
        window.setAnimationStyle(R.style.popwin_anim_style);// 设置PopupWindow弹出窗体动画效果
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        window.setOutsideTouchable(false);
        window.setFocusable(true);
        window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_dish_bg));
        window.update();
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setSuccessClick(OnSuccess os) {
        this.oSuccess = os;
    }

    public interface OnSuccess {
        void onClick(int add);
    }

    private void initView(View v) {
        pw_hp_ll = (LinearLayout) v.findViewById(R.id.pw_hp_ll);
        pw_hp_ll.setOnClickListener(this);
        mGlvSet = (GestureLockView) v.findViewById(R.id.mGlvSet);
        mTvTip = (TextView) v.findViewById(R.id.mTvTip);
        mTvTitle = (TextView) v.findViewById(R.id.mTvTitle);
        shimmerFrameLayout = (ShimmerFrameLayout) v.findViewById(R.id.shimmerContent);
        shimmerFrameLayout.setDuration(2000);

    }

    /**
     * 初始化设置手势密码监听
     */

    private void initGesLockSet() {
        // Example: a first draw "0123" is kept in tempKey and the prompt changes; a second "0123"
        // saves it and closes; a second "0124" shows the mismatch tip, and because hasInput is
        // reset the next draw starts over as a first draw.
        mGlvSet.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {

                // 第一步，输入第一次手势密码，并提示是否正确输入
                // 第二步，判断第一次输入与第二次输入是否一致
                // 保存第一次输入的手势密码到临时变量tempKey
                if (!hasInput) {
                    // 保存到tempKey中，用来判断两次手势是否一致
                    tempKey = gestureCode;
                    hasInput = true;
                    mGlvSet.setUpDiyColor(true);
                    mTvTip.setText(mActivity.getString(R.string.lock_prompt2));

                } else {
                    // 判断第一次输入与第二次输入是否一致
                    if (tempKey.equals(gestureCode)) {
                        // 如果一致保存
                        mActivity.isShowPWPWD=true;
                        mGlvSet.setUpDiyColor(true);
                        // The confirmed code goes under gestrue_pwd_key, the same key
                        // initGesLockAuth reads back. Both flags are written before dismiss(), so
                        // the dismiss callback already sees the saved state.
                        spUtils.setStringData("gestrue_pwd_key", gestureCode);
                        spUtils.setBooleanData("gestrue_is_live", true);
                        spUtils.setBooleanData("SHOWPWD", true);
                        window.dismiss();
                    } else {
                        // 如果不一致，
                        mGlvSet.setUpDiyColor(false);
                        mTvTip.setText(mActivity
                                .getString(R.string.pw_prompt_pwd_diff));
                        tempKey = "";
                    }
                    hasInput = false;
                }

            }


        });
    }

    /**
     * 初始化认证手势密码监听
     */
    private void initGesLockAuth() {
        mGlvSet.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {
                // When no key has been stored, the fallback string "no" is compared instead.
                String liveGesPwd = spUtils.getStringData("gestrue_pwd_key", "no");
                // The success flag from the lock view is not consulted; only equality of the code
                // string decides.
                if (gestureCode.equals(liveGesPwd)) {
                    // 手势输入成功以后，也就是解锁应用程序
                    if (mode == 1) {
                        // On a match, mode 1 clears the SHOWPWD preference, while mode 2 leaves
                        // the preferences alone and sets the activity flag instead.
                        spUtils.setBooleanData("SHOWPWD", false);
                    } else if (mode == 2) {
                        mActivity.isShowPWPWD=true;
                    }
                    window.dismiss();
                } else {
                    // 手势输入不正确
                    mGlvSet.setUpDiyColor(false);

                    // On a mismatch the popup stays open for another try, and no limit on attempts
                    // is kept here.
                    mTvTip.setText(mActivity.getString(R.string.pw_prompt_pwd_error));
                }
            }
        });
    }

}
