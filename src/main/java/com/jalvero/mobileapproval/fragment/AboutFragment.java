/*
 * Shows the about page inside the BaseFragment lifecycle: it inflates its layout, sets the header
 * title, and on a tap of one text view passes a string resource to Utils.callPhone.
 */
package com.jalvero.mobileapproval.fragment;

import android.view.View;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.Utils;

/**
 * 关于
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_w;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initView(View v) {
        tv_w = (TextView) v.findViewById(R.id.tv_w);
        tv_w.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setTitle(TextView tv_title) {
        if (tv_title != null) {
            tv_title.setText(mActivity.getString(R.string.about));
        }
    }

    @Override
    protected void setBack(TextView tv_back) {

    }

    @Override
    public void onClick(View view) {
        // A reference comparison is enough because initView gives this listener only to tv_w.
        if(view == tv_w){
            Utils.callPhone(mActivity,mActivity.getString(R.string.kefuw));
        }

    }


}
