/*
 * Lets the user unbind a device from a given AD account. The user enters that account and its
 * password; onClick rejects empty fields and changPhoneDevice posts a JSON body through
 * ChangPhoneDeviceProtocol. The body combines the stored login name and token, this device's ID,
 * the target account in lower case without spaces, and the password passed through
 * UtilsAES.aesEncrypt. The callback built in initData shows a loading dialog when the request
 * starts, hides it on either outcome, toasts the result and backs out on success. When the view is
 * destroyed, OnRefreshData is notified so the previous screen can reload.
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
import com.jalvero.mobileapproval.http.ChangPhoneDeviceProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.view.ToastCustom;

import org.json.JSONObject;

public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener{
    /**
     * This field hides the inherited mActivity of the same name. It is only set in initView, so
     * every use here depends on initView having run.
     */
    protected MainActivity mActivity;
    private TextView tvChangeDesc,btnConfirm;
    private EditText etUserAD,etUserPwd;
    private IResponseCallback<DataSourceModel<String>> callback;
    private ChangPhoneDeviceProtocol pro;
    public static String preview = "";
    private OnRefreshData onRefreshData;

    public void setOnRefreshData(OnRefreshData ofd) {
        this.onRefreshData = ofd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onRefreshData != null) {
            onRefreshData.onRefresh();
        }
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_phone_change;
    }

    @Override
    protected void initView(View view) {
        mActivity = (MainActivity)getActivity();
        tvChangeDesc = (TextView) view.findViewById(R.id.tv_change_desc);
        etUserAD = (EditText) view.findViewById(R.id.et_user_ad);
        etUserPwd = (EditText) view.findViewById(R.id.et_user_pwd);
        btnConfirm = (TextView) view.findViewById(R.id.tv_comment_click);

        // The same input helper from LoginFragment is applied to both fields.
        LoginFragment.setEditTextInhibitInputSpace(etUserAD);
        LoginFragment.setEditTextInhibitInputSpace(etUserPwd);

        // Html.fromHtml renders the leading asterisk in the red font colour and the rest in the
        // view's default colour.
        String desc = "<font color=#FF3A30>* </font>\u8be5\u529f\u80fd\u7528\u4e8e\u7ed9\u6307\u5b9aAD\u89e3\u7ed1\u8bbe\u5907\uff0c\u8bf7\u7531AD\u8d26\u53f7\u672c\u4eba\u64cd\u4f5c";
        tvChangeDesc.setText(Html.fromHtml(desc));

        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The request helper and the callback are created here, so a click that arrives before
        // initData would reach changPhoneDevice with both still null.
        pro = new ChangPhoneDeviceProtocol(mActivity);
        callback = new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> stringDataSourceModel) {
                LoadingD.hideDialog();
                ToastCustom.toastShow(mActivity,"\u89e3\u7ed1\u6210\u529f",Toast.LENGTH_SHORT);
                // The screen is left only on success; on failure it stays open so the user can
                // correct the input.
                mActivity.backFragment();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                LoadingD.hideDialog();
                ToastCustom.toastShow(mActivity,errorModel.getRtnMsg()+"",Toast.LENGTH_SHORT);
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
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.ad_phone_change));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_comment_click){
            // isEmpty only checks for zero length, so the account check runs before the password
            // check and each failure stops with a toast.
            if(TextUtils.isEmpty(etUserAD.getText().toString())){
                ToastCustom.show(mActivity,"\u8bf7\u586b\u5199AD");
                return;
            }
            if(TextUtils.isEmpty(etUserPwd.getText().toString())){
                ToastCustom.show(mActivity,"\u8bf7\u586b\u5199\u5bc6\u7801");
                return;
            }
            changPhoneDevice(etUserAD.getText().toString(),etUserPwd.getText().toString());
        }
    }

    protected void changPhoneDevice(String disAD, String disPWD){
        JSONObject jsonObject = new JSONObject();
        try {
            // The caller's own login name and token come from stored preferences, while disAD and
            // disPWD name the account being unbound.
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("token", spUtils.getStringData("sid"));
            // All spaces are removed and the text is lower-cased, so " Ab C" is sent as "abc".
            jsonObject.put("disAD", disAD.replaceAll(" ","").toLowerCase());
            jsonObject.put("disPWD", UtilsAES.aesEncrypt(disPWD));
            jsonObject.put("client", "android");
        }catch (Exception e){
        }
        pro.getData(Request.Method.POST, mActivity.getChangPhoneUrl(), jsonObject, callback);
    }

    public interface OnRefreshData {
        public void onRefresh();
    }
}
