/*
 * Backs the settings screen, which has switches for push, sound and vibration, a network-line
 * toggle, a version row, an exit confirmation popup and a private-password popup. initView looks
 * up the views, registers this fragment as their click listener and draws the state stored through
 * the inherited spUtils. onClick then routes each tap by comparing the clicked view with the
 * fields. Sound, vibration and the network line are flipped and saved at once. The push switch is
 * saved only after the cloud push service confirms the change. initCB is the one place where a
 * checkbox's checked state and its background are set together.
 */
package com.jalvero.mobileapproval.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.service.MyService;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.view.PWCustomMiddle;
import com.jalvero.mobileapproval.view.PWPrivatePWD;
import com.jalvero.mobileapproval.view.PWVersion;
import com.jalvero.mobileapproval.view.ToastCustom;

import java.util.Timer;
import java.util.TimerTask;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private Button btn_exit;

    private TextView tv_user;
    private RelativeLayout rl_lock_change, rl_version;
    // 私有密码
    private PWPrivatePWD privatePWD;
    // 切换网路
    private TextView tv_net_line;
    private RelativeLayout rl_net_line;
    private TextView tv_version;
    private CheckBox cb_push, cb_sound, cb_switch, cb_vibrate;
    private RelativeLayout rl_sound;
    private RelativeLayout rl_vibrate;
    private View view_sound, view_vibrate;
    private PWCustomMiddle pwExit,pwCall;
    /**
     * Each array holds the popup title, the body text, the confirm-button text and the
     * cancel-button text, in that order, because onClick passes indexes 0 to 3 straight to
     * setContent and setBtnText.
     */
    private String[] strs,strsCall;
    /**
     * Built without a Looper argument, so it handles messages on the thread that creates the
     * fragment. Its only sender in this class is the timer in initPush(), which posts what = 100.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:

                    break;
                default:
                    break;
            }
        }
    };
    private PWVersion pwVersion;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView(View view) {
        // The activity calls this back with a fingerprint result. The flag is ignored, and each
        // callback just redraws the password switch from stored data.
        mActivity.setFinger(new MainActivity.InitFinger() {
            @Override
            public void finger(boolean isHave) {
                initPWD();
            }
        });

        strs = new String[]{mActivity.getString(R.string.pw_exit_title), mActivity.getString(R.string.pw_exit_content),
                mActivity.getString(R.string.ok_text), mActivity.getString(R.string.cancel_text)};
        strsCall = new String[]{mActivity.getString(R.string.pw_call_title), mActivity.getString(R.string.pw_call_content),
                mActivity.getString(R.string.ok_text), mActivity.getString(R.string.cancel_text)};

        cb_push = view.findViewById(R.id.cb_push);
        cb_sound = view.findViewById(R.id.cb_sound);
        cb_vibrate = view.findViewById(R.id.cb_vibrate);
        rl_sound = view.findViewById(R.id.rl_sound);
        rl_vibrate = view.findViewById(R.id.rl_vibrate);
        view_sound = view.findViewById(R.id.view_sound);
        view_vibrate = view.findViewById(R.id.view_vibrate);

        rl_version = view.findViewById(R.id.rl_version);
        rl_version.setOnClickListener(this);

        tv_user = view.findViewById(R.id.tv_user);
        // 用户名赋值
        tv_user.setText(spUtils.getStringData("login_name") + "");
        // 声音开关
        cb_sound.setOnClickListener(this);
        // 通知开关
        cb_push.setOnClickListener(this);
        // 震动开关
        cb_vibrate.setOnClickListener(this);

        btn_exit = view.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);

        // 版本
        tv_version = view.findViewById(R.id.tv_version);
        String verName = Utils.getVersionName(mActivity);
        // The version name is inserted into the format placeholder of the setting_version_content
        // string.
        tv_version.setText(String.format(mActivity.getString(R.string.setting_version_content), verName));
        // 切换网络
        rl_net_line = view.findViewById(R.id.rl_net_line);
        rl_net_line.setOnClickListener(this);
        tv_net_line = view.findViewById(R.id.tv_net_line);
        tv_net_line.setOnClickListener(this);
        rl_lock_change = view.findViewById(R.id.rl_lock_change);
        rl_lock_change.setOnClickListener(this);
        // Created once per view, anchored to the lock row; each tap on that row reuses it with
        // mode 0.
        privatePWD = new PWPrivatePWD(mActivity, rl_lock_change);

        // Passing false only shows the stored line; it doesn't flip it.
        initNetLine(false);

        // Keys that were never saved read as true, so on first launch all three switches are drawn
        // as on.
        boolean openPush = spUtils.getBooleanDataDefaultTrue("open_push");
        boolean openSound = spUtils.getBooleanDataDefaultTrue("open_sound");
        boolean openVibrate = spUtils.getBooleanDataDefaultTrue("open_vibrate");
        initCB(cb_push, openPush);
        initCB(cb_sound, openSound);
        initCB(cb_vibrate, openVibrate);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void getData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.setting));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by object identity against the fields, so a view must be stored in a
        // field before it is matched here.
        if (v == cb_switch) {

        } else if (v == rl_version) {
            mActivity.getUpdateData(true);
        } else if (v == btn_exit) {
            // The popup is created on the first tap and then reused. Its text and listener are set
            // again on every tap, so the last listener set is the one that runs.
            if (pwExit == null) {
                pwExit = new PWCustomMiddle(mActivity, btn_exit);
            }
            pwExit.setContent(strs[0], strs[1]);
            pwExit.setBtnText(strs[2], strs[3]);
            pwExit.setSuccessClick(new PWCustomMiddle.OnSuccess() {
                @Override
                public void onClick(int postion) {
                    // Position 0 is the confirm button; any other position just closes the choice
                    // without exiting.
                    if (postion == 0) {
                        mActivity.exitAPP();

                    }
                }
            });
            pwExit.showPopAwindow();
        } else if (v == rl_net_line || v == tv_net_line) {
            ToastCustom.toastShow(mActivity, mActivity.getString(R.string.change_success), Toast.LENGTH_SHORT);
            // Passing true flips the stored flag and saves it before the label is redrawn, so the
            // label shows the new line.
            initNetLine(true);
        } else if(v == rl_lock_change){
            privatePWD.showPopAwindow(0);
        } else if (v == cb_push) {

            // The target state is the inverse of what is stored, not what the box shows. For
            // example, stored true gives push = false, so the push channel is turned off. On
            // success the box is drawn unchecked and false is saved. On failure the box goes back
            // to checked and nothing is saved.
            boolean push = !spUtils.getBooleanDataDefaultTrue("open_push");
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            if (push) {
                pushService.turnOnPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        initCB(cb_push, push);
                        spUtils.setBooleanData("open_push", push);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        initCB(cb_push, !push);// the click flipped the box: it shows the kept value again
                    }
                });
            } else {
                pushService.turnOffPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        initCB(cb_push, push);
                        spUtils.setBooleanData("open_push", push);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        initCB(cb_push, !push);// the click flipped the box: it shows the kept value again
                    }
                });
            }


        } else if (v == cb_sound) {
            // Sound and vibration need no remote call, so the box is redrawn and the value saved
            // in the same step.
            boolean sound = !spUtils.getBooleanDataDefaultTrue("open_sound");
            initCB(cb_sound, sound);
            spUtils.setBooleanData("open_sound", sound);
        } else if (v == cb_vibrate) {
            boolean vibrate = !spUtils.getBooleanDataDefaultTrue("open_vibrate");
            initCB(cb_vibrate, vibrate);
            spUtils.setBooleanData("open_vibrate", vibrate);
        }
    }

    /**
     * 调用是否需要输入密码
     */
    private void initPWD() {
        // The settings layout has no password switch (cb_switch) to show it on.
        if (cb_switch == null) {
            return;
        }
        // A missing SHOWPWD key counts as true, so the switch shows on until false is saved.
        if (spUtils.getBooleanDataDefaultTrue("SHOWPWD")) {
            initCB(cb_switch, true);
        } else {
            initCB(cb_switch, false);
        }
    }

    /**
     * The switch's look comes from its background drawable, so the checked state and the drawable
     * are always set together to keep them matching.
     */
    private void initCB(CheckBox v, boolean open) {
        if (open) {
            v.setChecked(true);
            v.setBackgroundResource(R.drawable.settting_switch);
        } else {
            v.setChecked(false);
            v.setBackgroundResource(R.drawable.setting_switch_off);
        }
    }

    private void initNetLine(boolean isChange) {
        // Read with the plain getter, not the default-true one used for the switches. A false
        // value labels the row change_net_lt, and true labels it change_net_dx.
        boolean netline = spUtils.getBooleanData("NETLINE");
        if (isChange) {
            netline = !netline;
            spUtils.setBooleanData("NETLINE", netline);
        }
        tv_net_line.setText(mActivity.getString((!netline) ? R.string.change_net_lt : R.string.change_net_dx));

    }

    /**
     * Shows or hides the sound and vibration rows and their divider views, depending on whether
     * push is enabled.
     */
    private void initPush(boolean open) {
        rl_sound.setVisibility((open) ? View.VISIBLE : View.GONE);
        rl_vibrate.setVisibility((open) ? View.VISIBLE : View.GONE);
        view_sound.setVisibility((open) ? View.VISIBLE : View.GONE);
        view_sound.setVisibility((open) ? View.VISIBLE : View.GONE);
    }


    // 定时向handler发送消息
    private void initPush() {
        // The first run comes 30000 ms after scheduling. Calling cancel() inside run stops the
        // task after that run, so the 500000 ms period never comes into play and the handler gets
        // a single what = 100 message.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               Message msg = new Message();
                               msg.what = 100;
                               handler.sendMessage(msg);
                               cancel();
                           }
                       },
                30000,//首次执行前的等待时间
                500000);//设置每次执行的事件间隔。
    }

    // 启动MyService
    private void initService(int type) {
        // The type value travels to MyService as the push_backstage extra. startService goes
        // through the activity, so mActivity must be set when this is called.
        Intent whiteIntent = new Intent(mActivity, MyService.class);
        whiteIntent.putExtra("push_backstage", type);
        mActivity.startService(whiteIntent);
    }
}
