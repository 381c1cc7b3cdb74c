/*
 * Shown when the E-point balance is below the price. It displays the same price and balance values
 * that EGPointPay stored, and offers a recharge button that opens the H5 payment page and closes
 * the current activity. A back button returns through EGSDKMgr.showPayviewByBack. Views are looked
 * up by resource name through RUtils, so onCreateView must assign view and mActivity before any
 * getView call.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.RUtils;

/**
 * E币不足, 去H5页面充值
 */
public class PayRechargeEGPointNewFragment extends BaseFragment {

    private Activity mActivity;
    private View view;
    private ImageButton backBtn;
    private TextView eg_new_egpoint_price;
    private TextView eg_new_egpoint_balance;
    private Button eg_new_egpoint_recharge_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_recharge_fragment_layout"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_new_egpoint_price = (TextView) getView("eg_new_egpoint_price");
        eg_new_egpoint_balance = (TextView) getView("eg_new_egpoint_balance");
        eg_new_egpoint_recharge_btn = (Button) getView("eg_new_egpoint_recharge_btn");
        return view;
    }

    private View getView(String name) {
        // Valid only after onCreateView has set view and mActivity.
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBackImage(backBtn);
        // Price and balance come from mPayInfo egpoint_price and NetWorkMgr.egpoint, both written
        // by EGPointPay just before this screen is chosen.
        eg_new_egpoint_price.setText(RUtils.getString(context, "eg_new_pay_egpoint_price")
                + EGPayMgr.getInstance().mPayInfo.get("egpoint_price"));
        eg_new_egpoint_balance.setText(RUtils.getString(context, "eg_new_pay_egpoint_balance")
                + NetWorkMgr.egpoint);

        eg_new_egpoint_recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不带pay_type, 打开H5充值页
                context.startActivity(new Intent(context, H5PayActivity.class));
                // The host activity is finished right after starting H5PayActivity, so this
                // payment screen is not left behind it; no pay result is reported from here.
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(context);
            }
        });
    }
}
