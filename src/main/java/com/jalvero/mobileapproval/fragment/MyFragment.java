/*
 * Shows the "My" page, with the stored display name and login name and three rows that open help,
 * settings or a customer-service call prompt. initView fills the name fields from UtilsSP and
 * binds the rows, and onResume reads both values again so changes made elsewhere appear when the
 * page returns. onClick tells the rows apart by identity. The call popup is created on the first
 * tap and reused after that. Confirming it with button 0 dials the number held in a string
 * resource.
 */
package com.jalvero.mobileapproval.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.PWCustomMiddle;
import com.jalvero.mobileapproval.view.RoundImageView;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements GTConstants,View.OnClickListener{
    private RoundImageView iv_icon;
    private TextView tv_name;
    private TextView tv_ad;
    private RelativeLayout rl_help;
    private RelativeLayout rl_setting;
    private RelativeLayout rl_kefu;
    private PWCustomMiddle pwExit;
    private PWCustomMiddle pwCall;
    private String[] strs;
    /**
     * Filled in initView, so onClick depends on initView having run before the service row can be
     * tapped.
     */
    private String[] strsCall;// 0 title 1 content 2 确认 3 取消

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView(View view) {
        // Built from string resources in the fixed order that onClick reads by index.
        strsCall = new String[]{mActivity.getString(R.string.pw_call_title),mActivity.getString(R.string.pw_call_content),
                mActivity.getString(R.string.ok_text),mActivity.getString(R.string.cancel_text)};
        rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
        rl_help.setOnClickListener(this);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rl_setting.setOnClickListener(this);
        rl_kefu = (RelativeLayout) view.findViewById(R.id.rl_kefu);
        rl_kefu.setOnClickListener(this);
        tv_ad = (TextView) view.findViewById(R.id.tv_ad);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_icon = (RoundImageView) view.findViewById(R.id.iv_icon);
        iv_icon.setRectAdius(5);// 圆角
        tv_name.setText(new UtilsSP(mActivity).getStringData("ADName"));
        tv_ad.setText(new UtilsSP(mActivity).getStringData("login_name"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the reads made in initView so a name changed while this page was hidden shows up
        // on return.
        tv_name.setText(new UtilsSP(mActivity).getStringData("ADName"));
        tv_ad.setText(new UtilsSP(mActivity).getStringData("login_name"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getData() {
        UtilsLog.e("getData"," MyFragment ===============================");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        UtilsLog.e("setUserVisibleHint"," MyFragment ===============================");
    }

    @Override
    protected void setTitle(TextView tvTitle) {

    }

    @Override
    protected void setBack(TextView tvBack) {

    }

    @Override
    public void onClick(View view) {
        if (view == rl_help ){
            HelpFragment helpFragment = new HelpFragment();
            helpFragment.setShowBottom(false);
            mActivity.changeFragment(helpFragment);
        }else if(view == rl_kefu){
            if(pwCall == null){
                // The popup is anchored to the service row and reused; text, buttons and listener
                // are set again on every tap, so it always shows the call prompt.
                pwCall = new PWCustomMiddle(mActivity,rl_kefu);
            }
            pwCall.setContent(strsCall[0],strsCall[1]);
            pwCall.setBtnText(strsCall[2],strsCall[3]);
            pwCall.setSuccessClick(new PWCustomMiddle.OnSuccess() {
                @Override
                public void onClick(int which) {
                    // Only which == 0 places the call; any other value does nothing here.
                    if(which==0){
                        // 拨打电话
                        Utils.callPhone(mActivity, mActivity.getString(R.string.kefuw));
                    }
                }
            });
            pwCall.showPopAwindow();
        }else if(view == rl_setting){
            // Settings is opened without changing the bottom bar flag, unlike help.
            mActivity.changeFragment(new SettingFragment());
        }
    }

}
