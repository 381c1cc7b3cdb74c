/*
 * Keeps one shared payment session for the SDK: the caller's pay info map, its result callback,
 * the third-party pay list and the current purchase. preparePay validates the required fields, and
 * checkWhichPay stores the session and then routes the payment. Routing depends on the cached
 * third-pay setting and compares the role's level with a configured threshold; the result is
 * Google Play billing, EG points, or a server query that decides between the pay-way chooser and
 * Google Play. Failures reach the caller through mPayCallback.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.Map;

public class EGPayMgr {
    private static final String TAG = "EGPayMgr";

    public static final String CP_TOKEN = "test";
    public static final String PAY_GOOGLE_TYPE = "1"; //google支付方式;
    public static final String PAY_ONESTORE_TYPE = "4";
    public static final String THIRDPAY_ALL_YES = "yes";
    public static final String THIRDPAY_GP_NO = "no";
    public static final String THIRDPAY_EG_ONLY = "only";
    public static final String PAY_EGPOINT_TYPE = "110";
    public static final String PAY_PAYPAL_TYPE = "6";
    public static final String PAY_STRIPE_TYPE = "7";

    /**
     * Set by preparePay and checkWhichPay and read later by other classes, so its values last
     * until the next payment starts.
     */
    public Map<String, String> mPayInfo;

    /**
     * code starts at 2, and clear resets it to 2.
     */
    public static class Purchase{
        public String mEGGoodsId; //服务器给的商品id
        public String mPName;
        public String mPID;
        public String mOrderId;
        public int code = 2;
        /**
         * Clears the order, product and name but leaves mEGGoodsId as it is.
         */
        public void clear(){
            mOrderId = null;
            mPID = null;
            mPName = null;
            code = 2;
        }
    }




    private static EGPayMgr mInstance;

    /**
     * Created lazily on first use, and the same instance is returned after that.
     */
    public static EGPayMgr getInstance(){
        if(mInstance == null)
            mInstance = new EGPayMgr();
        return mInstance;
    }

    public Purchase mPurchase;
    public EGSDK.PayCallback mPayCallback;
    public ArrayList<ThirdPayTypeName> paylist;


    /*
     * 接口调起的支付
     */
    public  interface  PurchaseCallback{
        void onPurchaseResult(int code, Purchase mPurchase);
    }



    /**
     * The map and callback are stored before validation, so a failure can be reported through the
     * callback and also returned.
     */
    public int preparePay(Map<String, String> mPayInfo, EGSDK.PayCallback mPayCallback) {

        this.mPayInfo = mPayInfo;
        this.mPayCallback = mPayCallback;
        int code = checkAndEnsurePayInfo(mPayInfo);
        if(code != EGSDK.EG_CODE_SUCCESS){
            notifyPayFinalResult(code);
        }
        return code;
    }

    /**
     * Each of pay_description, server_id, role_id, goods_name and goods_id must be non-null and
     * non-empty; the first one missing returns EG_CODE_FAIL.
     */
    private int checkAndEnsurePayInfo(Map<String, String> mPayInfo) {
        final String goods_id = mPayInfo.get("goods_id");
        final String goods_name = mPayInfo.get("goods_name");
        String role_id = mPayInfo.get("role_id");
        String server_id = mPayInfo.get("server_id");
        final String pay_description = mPayInfo.get("pay_description");


        if(TextUtils.isEmpty(pay_description))  return EGSDK.EG_CODE_FAIL;

        if(TextUtils.isEmpty(server_id))   return EGSDK.EG_CODE_FAIL;

        if(TextUtils.isEmpty(role_id)) return EGSDK.EG_CODE_FAIL;

        if(TextUtils.isEmpty(goods_name)) return EGSDK.EG_CODE_FAIL;

        if(TextUtils.isEmpty(goods_id))  return EGSDK.EG_CODE_FAIL;

        return EGSDK.EG_CODE_SUCCESS;
    }
    /**
     * 支付最终结果处理
     * @param code
     */
    public void notifyPayFinalResult(int code) {
        // Does nothing beyond logging when no callback has been stored.
        EGUtil.log(TAG, "notifyPayFinalResult:" + code);
        if (mPayCallback != null)
            mPayCallback.onPayResult(code);
    }

    /**
     * Stores the session first, because the routing reads role_level from mPayInfo and reports
     * through mPayCallback.
     */
    public void checkWhichPay(Map<String, String> payInfo, EGSDK.PayCallback payCallback){

        this.mPayInfo = payInfo;
        this.mPayCallback = payCallback;
        checkPayGpOrEGPoint();
    }


    private void checkPayGpOrEGPoint() {
        final Activity context = EGSDKImpl.getInstance().getContext();
        String thirdPay = EGPreference.getCfgThirdPay(context);
        //0表示yes，1表示only，其他为-1
        int flag = -1;
        // The threshold comes from the cached "rolelevel" config and defaults to 0.
        int roleLevelServer = Integer.parseInt(EGPreference.getCfgParams(context, "rolelevel", "0"));
        int roleLevelClient;
        try {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric
            // role_level, and the payment then fails at once.
            roleLevelClient = Integer.parseInt(mPayInfo.get("role_level"));
        } catch (NumberFormatException e) {
            notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
            return;
        }
        final boolean tag;
        // tag is true only when the role is strictly above the threshold: with a threshold of 10,
        // level 12 is above it, while level 10 is not.
        if (roleLevelClient > roleLevelServer) {
            tag = true;
        } else {
            tag = false;
        }

        // Maps the cached setting "yes" to 0 and "only" to 1; any other value keeps -1.
        switch (thirdPay) {
            case EGPayMgr.THIRDPAY_ALL_YES:
                flag = 0;
                break;
            case EGPayMgr.THIRDPAY_EG_ONLY:
                flag = 1;
                break;
        }
        switch (flag) {
            case 0:
                // With "yes", roles above the threshold go to the server check, and all others go
                // straight to Google Play.
                if (tag) {
                    getThirdPayConfig(context);

                } else {
                    payGoogle();
                }

                break;
            case 1:
                payEGPoint(EGPayMgr.THIRDPAY_EG_ONLY);
                break;
            // Any setting other than "yes" or "only" asks the server whatever the role level.
            default:
                getThirdPayConfig(context);
                break;
        }

    }

    private void getThirdPayConfig(final Activity context) {
        NetWorkMgr.getInstance().getThirdpayUser(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                // Code 0 with the result "yes" opens the pay-way chooser; any other result goes to
                // Google Play.
                if (code == 0) {

                    if (result.result.equals(EGPayMgr.THIRDPAY_ALL_YES)) {

                        EGSDKMgr.getInstance().showChoosePayway();
                    } else {

                        payGoogle();
                    }
                } else {
                    // A network failure shows the message for that code and then reports
                    // EG_CODE_FAIL.
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
                }
            }
        });

    }

    /**
     * Works like getThirdPayConfig, but a "yes" result opens the "paythirdone" dialog, and nothing
     * happens when context is null.
     */
    public void getThirdPayConfigOfficialPay(final Activity context) {
        if (context != null) {

            NetWorkMgr.getInstance().getThirdpayUser(new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int code, NetWorkMgr.NetworkResult result) {
                    if (code == 0) {

                        if (result.result.equals(EGPayMgr.THIRDPAY_ALL_YES)) {

                            EGSDKMgr.getInstance().showUIByAction("paythirdone");
                        } else
                            payGoogle();
                    } else {
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                        mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
                    }
                }
            });
        }
    }

    /**
     * Without Google Play services only a toast is shown, and no result goes to mPayCallback here.
     */
    public void payGoogle() {
        Activity context = EGSDKImpl.getInstance().getContext();
        if (EGUtil.isGoogleExist(context)) {
            Intent intent = new Intent(context, PayGooglePayActivity.class);
            context.startActivity(intent);
        } else {
            UiUtil.showToast(context, RUtils.getString(context, "eg_string_install_gg_tip"));
        }
    }


    private void payEGPoint(String paymenttype) {
        EGPointPay.payEGPoint(paymenttype);
    }
}
