/*
 * Pays with E-points when the balance covers the price. It shows the price and balance that
 * EGPointPay stored in EGPayMgr.mPayInfo and NetWorkMgr.egpoint, then takes a password. On tap it
 * first requests a purchase order id, then spends E-points against that order using the MD5 of the
 * password. Both network steps share one loading dialog: any nonzero code dismisses it and shows
 * the code's message, while success reports EG_CODE_SUCCESS to EGPayMgr and finishes the host
 * activity. Back hands control to EGSDKMgr.showPayviewByBack.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * E币足够, 输入密码支付
 */
public class PayEGPointInputPwdFragment extends BaseFragment {
    private static final String TAG = "PayEGPointInputPwdFragment";

    private Activity mActivity;
    private View view;
    private ImageButton backBtn;
    private TextView eg_new_egpoint_price;
    private TextView eg_new_egpoint_balance;
    private EditText eg_new_egpoint_pwd;
    private Button eg_new_egpoint_pay_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_egpoint_fragment_layout"), null);
        // mActivity must be set and view inflated before the getView calls below, because getView
        // resolves each id through mActivity and searches inside view.
        mActivity = getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_new_egpoint_price = (TextView) getView("eg_new_egpoint_price");
        eg_new_egpoint_balance = (TextView) getView("eg_new_egpoint_balance");
        eg_new_egpoint_pwd = (EditText) getView("eg_new_egpoint_pwd");
        eg_new_egpoint_pay_btn = (Button) getView("eg_new_egpoint_pay_btn");
        return view;
    }

    private View getView(String name) {
        // Only valid after onCreateView has assigned view and mActivity.
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBackImage(backBtn);
        // The price comes from mPayInfo key egpoint_price, which EGPointPay.payEGPoint fills
        // before this screen is chosen; if the key is absent the text ends in "null".
        eg_new_egpoint_price.setText(RUtils.getString(context, "eg_new_pay_egpoint_price")
                + EGPayMgr.getInstance().mPayInfo.get("egpoint_price"));
        eg_new_egpoint_balance.setText(RUtils.getString(context, "eg_new_pay_egpoint_balance")
                + NetWorkMgr.egpoint);
        initListeners();
    }

    private void initListeners() {
        eg_new_egpoint_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a password made only of spaces counts as empty and just
                // shows a toast; otherwise doPay receives the MD5 hash rather than the typed text.
                String pwd = eg_new_egpoint_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    UiUtil.showToast(context, RUtils.getString(context, "eg_string_input_empty"));
                } else {
                    doPay(EGUtil.md5(pwd));
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(context);
            }
        });
    }

    // 先生成订单, 再用E币支付
    private void doPay(final String md5Pwd) {
        // The loading dialog stays up across both requests and is dismissed on the first failure
        // or after the E-point payment succeeds.
        UiUtil.showLoading(context);
        NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_EGPOINT_TYPE, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                // The order id in result.result is needed by the second request, so a failed order
                // request stops here without spending E-points.
                if (code != 0) {
                    showErr(code);
                    return;
                }
                EGUtil.log(TAG, "order_id = " + result.result);
                NetWorkMgr.getInstance().doResumeEGPoint(result.result, md5Pwd, new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int code, NetWorkMgr.NetworkResult result) {
                        if (code != 0) {
                            showErr(code);
                            return;
                        }
                        // The dialog is dismissed first, then reporting the result and finishing
                        // the activity are posted to the UI thread.
                        UiUtil.dissmissLoading(context);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_SUCCESS);
                                context.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Used by both requests: it closes the loading dialog and maps the code to a message through
     * StateCodeUtil, leaving the screen open so the pay button can be tapped again.
     */
    private void showErr(int code) {
        UiUtil.dissmissLoading(context);
        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
    }
}
