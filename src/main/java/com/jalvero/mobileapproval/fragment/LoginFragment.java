/*
 * Drives the login screen. initView fills in the saved user name and, once, a saved password.
 * initData builds the login and device-change protocols with their callbacks, which the click
 * handler later uses. getLogin posts the normalized name, the AES-encrypted password and device
 * details to one of two login URLs. On success it stores the session id, the name and the
 * encrypted password, then navigates home. Specific failure codes open dialogs, and one of them
 * lets the user send the changPhoneDevice request. Every request callback shows the loading dialog
 * on start and hides it on success or failure.
 */
package com.jalvero.mobileapproval.fragment;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.http.ChangPhoneDeviceProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.LoginProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.UserModel;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.DialogChangPhone;
import com.jalvero.mobileapproval.view.DialogChangPhone1;
import com.jalvero.mobileapproval.view.PWCustomMiddle;
import com.jalvero.mobileapproval.view.ToastCustom;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private Button btn_login;
    private EditText et_name;
    private EditText et_password;
    private TextView tv_kefu;
    private ImageView imgPassWordShow;
    private LoginProtocol pro;
    private PWCustomMiddle pwCall;
    /**
     * Texts for the customer-service popup in order: title, content, confirm label, cancel label;
     * onClick reads them by these indexes.
     */
    private String[] strs;

    /**
     * False means the password is masked; each tap on the eye icon flips it.
     */
    private boolean showPassWord = false;

    private CheckBox cb_remember;
    private DialogChangPhone dialogChangPhone;
    private DialogChangPhone1 dialogChangPhone1;
    private ChangPhoneDeviceProtocol proChangPhone;
    private IResponseCallback<DataSourceModel<UserModel>> callback;
    private IResponseCallback<DataSourceModel<String>> callBackChangPhone;

    @Override
    protected int initLayoutResources() {
        // Hides the activity's bottom bar as a side effect of supplying the layout.
        mActivity.controlBottom(false);
        return R.layout.fragment_login;
    }

    @Override
    protected void initView(View view) {
        strs = new String[]{mActivity.getString(R.string.pw_call_title), mActivity.getString(R.string.pw_call_content), mActivity.getString(R.string.ok_text), mActivity.getString(R.string.cancel_text)};
        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        tv_kefu = (TextView) view.findViewById(R.id.tv_kefu);
        tv_kefu.setOnClickListener(this);
        imgPassWordShow = view.findViewById(R.id.img_show_password);
        imgPassWordShow.setOnClickListener(this);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_password = (EditText) view.findViewById(R.id.et_password);
        // onSuccess stores this name lowercased with spaces removed, so the prefill is in that
        // form.
        String loginName = spUtils.getStringData("login_name");
        setEditTextInhibitInputSpace(et_name);
        setEditTextInhibitInputSpace(et_password);
        if (!TextUtils.isEmpty(loginName)) {
            et_name.setText(loginName);
        }
        cb_remember = (CheckBox) view.findViewById(R.id.cb_remember);
        UtilsLog.d("errorlogin", "login  =====================================");
        // A saved password is restored only when it is non-empty and the LONG_PWD_SHOW flag is
        // true; the show-password icon is then hidden.
        if (!TextUtils.isEmpty(spUtils.getStringData("login_pwd")) && spUtils.getBooleanData("LONG_PWD_SHOW")) {
            et_password.setText(UtilsAES.aesDecrypt(spUtils.getStringData("login_pwd")));
            imgPassWordShow.setVisibility(View.GONE);
        }
        // Both values are cleared right after reading, so a restore happens at most once until a
        // later successful login saves the password again.
        spUtils.setStringData("login_pwd", "");
        spUtils.setBooleanData("LONG_PWD_SHOW", false);
    }

    /**
     * Drops an inserted chunk only when it is exactly one space. Typing " " is discarded, but
     * pasting "a b" is kept because its source is not exactly " ". setFilters replaces any filters
     * the field already had.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void onDestroy() {
        // Dismisses any open dialog so none outlives the fragment.
        if (dialogChangPhone1 != null) {
            dialogChangPhone1.dismiss();
        }
        if (dialogChangPhone != null) {
            dialogChangPhone.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initData() {
        intChangPhone();
        pro = new LoginProtocol(mActivity);
        callback = new IResponseCallback<DataSourceModel<UserModel>>() {

            @Override
            public void onSuccess(DataSourceModel<UserModel> data) {
                // Success means a non-empty resultList, which is stored as the session id "sid".
                // An empty one shows login_error even though the request succeeded.
                if (!TextUtils.isEmpty(data.temp.getResultList())) {
                    String pwd = et_password.getText().toString().replaceAll(" ", "");
                    spUtils.setStringData("sid", data.temp.getResultList());
                    UtilsLog.d("====", "==sid==");
                    spUtils.setStringData("login_name", et_name.getText().toString().replaceAll(" ", "").toLowerCase());
                    spUtils.setStringData("login_pwd", UtilsAES.aesEncrypt(pwd));
                    mActivity.goHomeFragment();
                } else {
                    ToastCustom.toastShow(mActivity, mActivity.getString(R.string.login_error), Toast.LENGTH_SHORT);
                }
                LoadingD.hideDialog();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                UtilsLog.d("login", "onFailure=======" + errorModel.getRtnCode());
                LoadingD.hideDialog();
                // Code 000003 opens a two-button dialog whose confirm button runs
                // changPhoneDevice. Code 000008 opens an informational dialog. Any other code
                // shows the server message as a toast; a null message shows as the text "null".
                if ("000003".equals(errorModel.getRtnCode())) {
                    dialogChangPhone = new DialogChangPhone(mActivity, "提示", "" + errorModel.getRtnMsg(), "解绑", "取消");
                    dialogChangPhone.setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogChangPhone.dismiss();
                            changPhoneDevice();
                        }
                    });
                    dialogChangPhone.show();

                } else if ("000008".equals(errorModel.getRtnCode())) {
                    dialogChangPhone1 = new DialogChangPhone1(mActivity, "提示", "" + errorModel.getRtnMsg(), "", "知道了");
                    dialogChangPhone1.show();

                } else {
                    ToastCustom.toastShow(mActivity, "" + errorModel.getRtnMsg(), Toast.LENGTH_SHORT);
                }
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

    /**
     * 页面标题
     *
     * @param tvTitle 标题的 TextView
     */
    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.login_ok));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack != null) {
            tvBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                if (checkData()) {
                    getLogin();
                }
                break;
            case R.id.img_show_password:
                // Flips between masked and plain text and swaps the icon to match.
                if (showPassWord) {
                    showPassWord = false;
                    imgPassWordShow.setImageResource(R.drawable.img_password_hide);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPassWord = true;
                    imgPassWordShow.setImageResource(R.drawable.img_password_visible);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor at the end of the text after the transformation method changes.
                et_password.setSelection(et_password.getText().toString().length());
                break;
            case R.id.tv_kefu:
                // The popup is created once and reused; its texts and listener are set again on
                // every tap.
                if (pwCall == null) {
                    pwCall = new PWCustomMiddle(mActivity, tv_kefu);
                }
                pwCall.setContent(strs[0], strs[1]);
                pwCall.setBtnText(strs[2], strs[3]);
                pwCall.setSuccessClick(new PWCustomMiddle.OnSuccess() {
                    @Override
                    public void onClick(int which) {
                        // Only which == 0 dials the number from R.string.kefuw; any other value
                        // just closes the popup.
                        if (which == 0) {
                            Utils.callPhone(mActivity, mActivity.getString(R.string.kefuw));
                        }
                    }
                });
                pwCall.showPopAwindow();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the login body. AD is normalized the same way login_name is saved.
     */
    private void getLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", et_name.getText().toString().replaceAll(" ", "").toLowerCase());
            jsonObject.put("password", UtilsAES.aesEncrypt(et_password.getText().toString()));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("client", "android");
            jsonObject.put("platForm", Utils.getDeviceBrandSysInfo());
            jsonObject.put("version", "" + Utils.getVersion(mActivity));
            // XGToken and ALToken are both taken from the "altoken" preference, and each is added
            // only when that value is non-empty.
            if (!TextUtils.isEmpty(spUtils.getStringData("altoken"))) {
                jsonObject.put("XGToken", "" + spUtils.getStringData("altoken"));
            }
            if (!TextUtils.isEmpty(spUtils.getStringData("altoken"))) {
                jsonObject.put("ALToken", "" + spUtils.getStringData("altoken"));
            }
        } catch (Exception e) {

        }
        // The URL depends on the raw name text, before spaces are removed. A name of exactly 18
        // characters with no "." goes to getLoginUrlPre; a name such as "user.name" goes to
        // getLoginUrl.
        if (et_name.getText().toString().length() == 18 && !et_name.getText().toString().contains(".")) {
            pro.getData(Request.Method.POST, mActivity.getLoginUrlPre(), jsonObject, callback);
        } else {
            pro.getData(Request.Method.POST, mActivity.getLoginUrl(), jsonObject, callback);
        }
    }

    /**
     * The name is trimmed before the empty check, so an all-space name is rejected. The password
     * is not trimmed.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            ToastCustom.toastShow(mActivity, mActivity.getString(R.string.login_input_name_please), Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastCustom.toastShow(mActivity, mActivity.getString(R.string.login_input_pwd_please), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Sets up the device-change request; the user reaches it only by confirming the dialog for
     * code 000003.
     */
    private void intChangPhone() {
        proChangPhone = new ChangPhoneDeviceProtocol(mActivity);
        callBackChangPhone = new IResponseCallback<DataSourceModel<String>>() {

            @Override
            public void onSuccess(DataSourceModel<String> stringDataSourceModel) {
                LoadingD.hideDialog();
                ToastCustom.toastShow(mActivity, "解绑成功", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                LoadingD.hideDialog();
                ToastCustom.toastShow(mActivity, "" + errorModel.getRtnMsg(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart() {
                LoadingD.showDialog(mActivity);
            }
        };
    }

    /**
     * The token joins the normalized name, the device id and the current time formatted
     * yyyyMMddHHmmss with "|", then AES-encrypts the result. For example, name "abc" gives "abc|"
     * + did + "|" + the 14-digit time.
     */
    protected void changPhoneDevice() {
        JSONObject jsonObject = new JSONObject();
        try {
            String ad = et_name.getText().toString().replaceAll(" ", "").toLowerCase();
            String did = Utils.getDID(mActivity);
            String nowtime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String token = ad + "|" + did + "|" + nowtime;
            UtilsLog.e("changPhoneDevice", "token created");
            jsonObject.put("AD", ad);
            jsonObject.put("DID", did);
            jsonObject.put("token", UtilsAES.aesEncrypt(token));
            jsonObject.put("client", "android");

        } catch (Exception e) {

        }
        // The request is sent even if building the JSON stopped partway through.
        proChangPhone.getData(Request.Method.POST, mActivity.getChangPhoneLoginUrl(), jsonObject, callBackChangPhone);
    }
}
