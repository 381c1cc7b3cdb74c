/*
 * Runs one Google Play purchase as its own activity. It requests an order id from the server,
 * connects BillingClient, and launches the purchase flow for mPayInfo goods_id. The first returned
 * purchase is sent to the server for verification. Each failure, cancel or verified result ends in
 * finishPay, which dismisses the loading dialog, reports the code to EGPayMgr and closes the
 * activity.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;

/**
 * Google支付: 生成订单, 购买商品, 服务端校验
 */
public class PayGooglePayActivity extends Activity implements PurchasesUpdatedListener {
    private static final String TAG = "PayGooglePayActivity";

    /**
     * Created only once the order id arrives, so it may still be null in onDestroy.
     */
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.showLoading(this);
        NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_GOOGLE_TYPE, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(final int code, NetWorkMgr.NetworkResult result) {
                EGUtil.log(TAG, "order_id = " + result.result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Billing starts only after the server has created an order; on failure
                        // the code's message is shown and EG_CODE_FAIL is reported.
                        if (code == 0) {
                            startBilling();
                        } else {
                            UiUtil.showToast(PayGooglePayActivity.this,
                                    StateCodeUtil.getStringByCode(PayGooglePayActivity.this, code));
                            finishPay(EGSDK.EG_CODE_FAIL);
                        }
                    }
                });
            }
        });
    }

    private void startBilling() {
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The purchase flow is launched only after setup reports OK, so it runs inside
                // this callback.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    finishPay(EGSDK.EG_CODE_FAIL);
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(EGPayMgr.getInstance().mPayInfo.get("goods_id"))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                int code = mBillingClient.launchBillingFlow(PayGooglePayActivity.this, params);
                // A non-OK launch fails at once; on OK the result arrives later in
                // onPurchasesUpdated.
                if (code != BillingClient.BillingResponse.OK) {
                    finishPay(EGSDK.EG_CODE_FAIL);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
        EGUtil.log(TAG, "onPurchasesUpdated " + responseCode);
        // Only the first purchase in the list is verified.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
            com.android.billingclient.api.Purchase p = purchases.get(0);
            final Purchase purchase = new Purchase(p.getOriginalJson(), p.getSignature());
            // Server verification runs off the UI thread; its result is brought back with
            // runOnUiThread before finishPay finishes the activity.
            EGTurAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = NetWorkMgr.getInstance().handleGGPayByServer(purchase, PayGooglePayActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishPay(ok ? EGSDK.EG_CODE_SUCCESS : EGSDK.EG_CODE_FAIL);
                        }
                    });
                }
            });
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Cancelling in the Play dialog reports EG_CODE_CANCEL rather than a failure.
            finishPay(EGSDK.EG_CODE_CANCEL);
        } else {
            finishPay(EGSDK.EG_CODE_FAIL);
        }
    }

    private void finishPay(int code) {
        UiUtil.dissmissLoading(this);
        EGPayMgr.getInstance().notifyPayFinalResult(code);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The client is ended only if startBilling ran.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        super.onDestroy();
    }
}
