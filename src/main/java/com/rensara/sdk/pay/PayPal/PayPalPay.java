/*
 * Starts a web-based payment: it asks the server for an order ID, builds a signed query string
 * from the stored goods data and opens H5PayActivity with the resulting URL. The shared state is
 * EGPayMgr's mPayInfo map, which supplies goods_price and receives the new order_id. pingurl joins
 * the parameters in the TreeMap's sorted key order.
 */
package com.rensara.sdk.pay.PayPal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;
import java.util.TreeMap;

public class PayPalPay {

    public static final String EG_PAY_HOST_URL = "https://platform.paygate.example/newpay";
    private static final String TAG = "PayPalPay";
    /**
     * Eagerly created instance returned by getInstance.
     */
    public static PayPalPay minstance = new PayPalPay();
    private Activity mActivity;

    public static PayPalPay getInstance() {
        return minstance;
    }

    public void payforPaypal(final String channel ) {
        // The activity is fetched from EGSDKImpl on each call; without one, no order is requested.
        mActivity = EGSDKImpl.getInstance().getContext();
        if (mActivity == null){
            EGUtil.log(TAG,"mActivity为空");
            return;
        }
        // The loading indicator is shown before the request and dismissed in the callback whatever
        // code comes back.
        UiUtil.showLoading(mActivity);
        NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_PAYPAL_TYPE,new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                EGUtil.log(TAG,"请求订单返回数据：" + result.result);
                UiUtil.dissmissLoading(mActivity);
                if (code == 0) {
                    Map<String, String> map = EGPayMgr.getInstance().mPayInfo;

                    // The order ID is stored in the shared mPayInfo map so that later payment
                    // steps can read it.
                    map.put("order_id", result.result);

                    Log.d(TAG, "order_id的数据：" + map.get("order_id"));
                    Log.d(TAG, "goods_id的数据：" + map.get("goods_id"));
                    Log.d(TAG, "goods_price的数据：" + map.get("goods_price"));

                    // TreeMap keeps keys sorted, so the signature input and the query string both
                    // use the order amount, channel, cpExtra, cpId, cpOrderId, currency, with sign
                    // last.
                    TreeMap<String, String> maps = new TreeMap<String, String>();
                    maps.put("currency", "USD");
                    maps.put("amount", map.get("goods_price"));
                    maps.put("cpExtra", map.get("goods_price"));
                    maps.put("cpId", "1");
                    maps.put("channel", channel);
                    maps.put("cpOrderId", map.get("order_id"));
                    // md5Sign runs over the six parameters before sign is added, so the signature
                    // is not part of its own input.
                    maps.put("sign", EGUtil.md5Sign(maps, "YOUR_SIGN_KEY"));

                    Intent intent = new Intent(mActivity, H5PayActivity.class);
                    intent.putExtra("pay_type", EGPayMgr.PAY_PAYPAL_TYPE);
                    intent.putExtra("pay_url", EG_PAY_HOST_URL + "?" + pingurl(maps));
                    mActivity.startActivity(intent);
                } else {
                    // A nonzero code shows a message looked up by StateCodeUtil instead of opening
                    // the payment page.
                    UiUtil.showToast(mActivity,
                            StateCodeUtil.getStringByCode(mActivity, code));
                }
            }
        });
    }

    /**
     * Example: {amount=1.99, channel=x} builds "&amount=1.99&channel=x" and substring(1) drops the
     * leading & to give "amount=1.99&channel=x"; values are appended without URL encoding, and a
     * null map returns null.
     */
    public String pingurl(TreeMap<String, String> data) {
        if (data == null)
            return null;
        StringBuffer url = new StringBuffer();
        for (String key : data.keySet()) {
            url.append("&");
            url.append(key);
            url.append("=");
            url.append(data.get(key));
        }
        return url.toString().substring(1);
    }
}
