/*
 * Confirms that the bind succeeded and lets the user resume the E-point payment. "Continue"
 * finishes the host and starts payEGPoint with the egpoint_type stored in EGPayMgr's pay info. The
 * back button returns to the pay view, like the bind screen before it.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.RUtils;

/**
 * 绑定成功, 继续E币支付
 */
public class PayBandingSucceseFragment extends BaseFragment {

    private Activity mActivity;
    private View view;
    private ImageButton backBtn;
    private Button eg_new_pay_go_on_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_banding_success_fragment_layout"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_new_pay_go_on_btn = (Button) getView("eg_new_pay_go_on_btn");
        return view;
    }

    private View getView(String name) {
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBackImage(backBtn);

        eg_new_pay_go_on_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is finished before the payment starts, and the type is read from
                // EGPayMgr.mPayInfo, which must still hold the pending order.
                context.finish();
                EGPointPay.payEGPoint(EGPayMgr.getInstance().mPayInfo.get("egpoint_type"));
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leads back to the pay view through EGSDKMgr, the same as back on the bind
                // screen.
                EGSDKMgr.getInstance().showPayviewByBack(context);
            }
        });
    }
}
