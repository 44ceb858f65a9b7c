/*
 * Lets the logged-in user set a new password. onClick checks the form one field at a time, and
 * only when every check passes does setAdPwd build an encrypted JSON body and post it through
 * SetAdPwdProtocol. The callback built in initData shows a loading dialog before the request and
 * hides it after. On success it saves the new password, encrypted, in preferences under login_pwd
 * and returns to the previous fragment. BaseFragment calls initView before initData, which the
 * callback relies on because it reads etNewPwd.
 */
package com.jalvero.mobileapproval.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.SetAdPwdProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.ToastCustom;

import org.json.JSONObject;

/**
 * AD密码修改界面
 */
public class AdPwdChangeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvChangeTitle;         //当前登录用户
    private TextView tvChangeDesc;          //密码或工号备注字段
    private TextView btnConfirm;            //确定按钮
    private EditText etUserNumber;          //请输入工号
    private EditText etNewPwd;              //请输入密码
    private EditText etIdNumber; //身份证号码
    private EditText etNewPwd1;            //请确认密码
    private SetAdPwdProtocol pro;
    /**
     * Hides BaseFragment's field of the same name; initView fills it from getActivity(), the same
     * activity the base class stored in onCreate.
     */
    protected MainActivity mActivity;
    private IResponseCallback<DataSourceModel<String>> callback;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_ad_pwd_change;
    }

    @Override
    protected void initView(View v) {
        mActivity = (MainActivity) getActivity();
        tvChangeDesc = (TextView) v.findViewById(R.id.tv_change_desc);
        tvChangeTitle = (TextView) v.findViewById(R.id.tv_change_title);
        etUserNumber = (EditText) v.findViewById(R.id.et_user_number);
        etIdNumber = (EditText) v.findViewById(R.id.et_id_number);
        etNewPwd = (EditText) v.findViewById(R.id.et_new_pwd);
        etNewPwd1 = (EditText) v.findViewById(R.id.et_new_pwd_1);
        btnConfirm = (TextView) v.findViewById(R.id.tv_comment_click);
        // The ID number field and both password fields get this LoginFragment input helper; the
        // user-number field does not.
        LoginFragment.setEditTextInhibitInputSpace(etIdNumber);//排除空格
        LoginFragment.setEditTextInhibitInputSpace(etNewPwd);//排除空格
        LoginFragment.setEditTextInhibitInputSpace(etNewPwd1);//排除空格
        String text = "<font color=#FF3A30>* </font>" + mActivity.getString(R.string.ad_pwd_change_des);
        tvChangeDesc.setText(Html.fromHtml(text));//修改密码提醒语句
        // The header shows whatever name was last saved under the ADName preference key.
        String name = new UtilsSP(mActivity).getStringData("ADName");
        tvChangeTitle.setText(mActivity.getString(R.string.the_current_user) + "：" + name);
        etUserNumber.setHint(mActivity.getString(R.string.ad_pwd_change_user_NO));
        etIdNumber.setHint(mActivity.getString(R.string.ad_pwd_change_user_ID_NO));
        etNewPwd.setHint(mActivity.getString(R.string.ad_pwd_change_pwd_des));
        etNewPwd1.setHint(mActivity.getString(R.string.ad_pwd_change_pwd_again));
        etNewPwd1.setHint(mActivity.getString(R.string.ad_pwd_change_pwd_again));
        btnConfirm.setText(mActivity.getString(R.string.ad_pwd_change_confirm));
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        pro = new SetAdPwdProtocol(mActivity);
        callback = new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> stringDataSourceModel) {
                LoadingD.hideDialog();
                //修改成功后需要再此保存新的密码
                String pwd = etNewPwd.getText().toString().replaceAll(" ", "");
                spUtils.setStringData("login_pwd", UtilsAES.aesEncrypt(pwd));
                ToastCustom.toastShow(mActivity, "AD密码修改成功", Toast.LENGTH_SHORT);
                // Navigates back only on success; on failure the form stays open with its entries
                // kept.
                mActivity.backFragment();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                LoadingD.hideDialog();
                // Appending an empty string turns a null message into the text "null" instead of
                // throwing.
                ToastCustom.toastShow(mActivity, errorModel.getRtnMsg() + "", Toast.LENGTH_SHORT);

            }

            @Override
            public void onStart() {
                LoadingD.showDialog(mActivity);
            }
        };
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setTitle(TextView tv_title) {
        if (tv_title != null) {
            tv_title.setText(mActivity.getString(R.string.ad_pwd_change));
        }
    }

    @Override
    protected void setBack(TextView tv_back) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_comment_click) {
            // Checks run top to bottom, and the first one that fails shows its toast and returns.
            // For example, a 7-character password that matches its confirmation still stops at the
            // length check.
            if (TextUtils.isEmpty(etUserNumber.getText().toString())) {
                ToastCustom.show(mActivity, "请填写工号");
                return;
            } else if (!spUtils.getStringData("uid").equals(etUserNumber.getText().toString())) {
                ToastCustom.show(mActivity, "输入的工号有误！");
                return;
            } else if (TextUtils.isEmpty(etNewPwd.getText().toString())) {
                ToastCustom.show(mActivity, "请填写新密码");
                return;
            }
            // The minimum is 8 characters after trimming; for example "  abcdefg" trims to 7 and
            // is rejected.
            if (etNewPwd.getText().toString().trim().length() < 8) {
                ToastCustom.show(mActivity, "新密码不能少于8位");
                return;
            } else if (TextUtils.isEmpty(etNewPwd1.getText().toString())) {
                ToastCustom.show(mActivity, "请确认新密码");
                return;
            } else if (!etNewPwd.getText().toString().equals(etNewPwd1.getText().toString())) {
                ToastCustom.show(mActivity, "两次输入新密码不一致");
                return;
            } else if (!TextUtils.isEmpty(etNewPwd.getText().toString()) && !TextUtils.isEmpty(etNewPwd1.getText().toString())) {
                //调用修改密码接口
                setAdPwd(spUtils.getStringData("uid"), etNewPwd.getText().toString().trim(),etIdNumber.getText().toString().trim());

            }
        }
    }

    /**
     * Builds the request body from the AD login name, the device id, the uid, the session token
     * and a fixed client tag. The password and the upper-cased ID number are both AES-encrypted.
     * Upper-casing makes an ID ending in "x" encrypt the same as one ending in "X".
     */
    protected void setAdPwd(String uid, String pwd,String idenid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("UID", uid);
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("pwd", UtilsAES.aesEncrypt(pwd));
            jsonObject.put("idenid",UtilsAES.aesEncrypt(idenid.toUpperCase()));
            jsonObject.put("client","android");
        } catch (Exception e) {
        }
        // The post goes out even if a put threw; the body then holds only the fields added before
        // the exception.
        pro.getData(Request.Method.POST, mActivity.getAdPwdSetUrl(), jsonObject, callback);
    }

}
