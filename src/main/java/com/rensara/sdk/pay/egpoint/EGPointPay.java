/*
 * Starts an E-point payment. Users without a bound account go to the bind screen. Others get their
 * balance and the price from the server: the password screen opens when the balance covers the
 * price, and the recharge screen opens when it does not. The balance and price are stored in
 * NetWorkMgr.egpoint and mPayInfo for those screens to show.
 */
package com.rensara.sdk.pay.egpoint;

import android.app.Activity;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E币支付: 未绑定EG账号的先绑定, 余额足够输入密码支付, 不足去充值
 */
public class EGPointPay {
    private static final String TAG = "EGPointPay";

    public static void payEGPoint(String type) {
        final Activity context = EGSDKImpl.getInstance().getContext();
        EGUtil.log(TAG, "payEGPoint type = " + type);
        // 绑定成功后继续支付时再用
        EGPayMgr.getInstance().mPayInfo.put("egpoint_type", type);

        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        // A null user skips the bind check and goes straight to the balance request.
        if (userInfo != null && !userInfo.isBindAcc()) {
            EGSDKMgr.getInstance().showBandingPayway();
            return;
        }

        UiUtil.showLoading(context);
        NetWorkMgr.getInstance().doRequestEGPointAndPrice(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                UiUtil.dissmissLoading(context);
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(result.result);
                        NetWorkMgr.egpoint = json.getString("egpoint");
                        String price = json.getString("price");
                        EGPayMgr.getInstance().mPayInfo.put("egpoint_price", price);
                        // Both values are compared as numbers: "120" against "100" opens the
                        // password screen, and an equal balance also counts as enough.
                        if (Double.parseDouble(NetWorkMgr.egpoint) >= Double.parseDouble(price)) {
                            EGSDKMgr.getInstance().showEGPointEnoughPayway();
                        } else {
                            EGSDKMgr.getInstance().showRechargePayway();
                        }
                        return;
                    } catch (JSONException | NumberFormatException e) {
                        // Missing fields or non-numeric values are treated as code -1, which falls
                        // through to the failure toast and EG_CODE_FAIL; egpoint may already hold
                        // the new value by then.
                        code = -1;
                    }
                }
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
            }
        });
    }
}
