/*
 * Acts as the SDK's UI and session hub: it opens NewMainDialogActivity pages by action name,
 * tracks and closes SDK activities, sets up web views, shows the welcome toast, and handles the
 * account and email binding flows and the results of CP permission requests. The bind flow stores
 * its callback in checkIsBind, and notifyBindFinalResult later reports through it.
 * onRequestPermissionsResult likewise keeps its callback and may run SDK init again. Flags on
 * EGLoginMgr are set before the bind pages open, for those pages to read.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class EGSDKMgr {
    private static EGSDKMgr mInstance;
    EGUserInfo mUserInfo;
    private static String TAG = "EGSDKMgr";

    /**
     * Holds the last dialog shown after a permission was denied with no rationale available.
     */
    public static AlertDialog cpResumeDialog;

    public static int showPerDialog = -1; // -1 表示未显示，1表示已显示
    List<String> mSaveAdvList;
	/*是否是老用户*/
    public boolean isOldGame =false;
    public EGSDK.PermissionResultCallback permissionResultCallback;

    public static EGSDKMgr getInstance() {
        if (mInstance == null)
            mInstance = new EGSDKMgr();

        return mInstance;
    }

    public boolean getIsOldGame(){
        return isOldGame;
    }

    /**
     * Holds the payment type set by callers and returned by getPaymentType; it starts as an empty
     * string.
     */
    private String paymentType = "";

    /**
     * Destroyed activities are pruned before the add, and an activity that is already tracked is
     * not added twice.
     */
    public void addActivity(Activity fragementActivity) {
        activityList.removeIf(Activity::isDestroyed);
        if (!activityList.contains(fragementActivity))
            activityList.add(fragementActivity);
    }

    private List<Activity> activityList = new ArrayList<Activity>();

    /**
     * Finishes every tracked activity but does not empty the list; addActivity prunes them once
     * they are destroyed.
     */
    public void killProgress() {
        // 关闭所有的Activity
        for (Activity activity : activityList) {
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * 根据选项展示相应的UI
     */
    public void showUIByAction(String action) {
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, NewMainDialogActivity.class);
            intent.putExtra("Action", action);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 显示EG登陆选择框
     */
    public void showLoginEntryView() {
        showUIByAction("Loginentry");
    }

    /**
     * 展示充值
     */
    void showChoosePayway() {
        showUIByAction("GooglePay");
    }
    /**
     * 展示充值
     */
    public void showEGPointEnoughPayway() {
        showUIByAction("EGPointEnoughPay");
    }

    /**
     * 绑定充值
     */
    public void showBandingPayway() {
        showUIByAction("PayBanding");
    }

    /**
     * 展示充值
     */

    public void showRechargePayway() {
        showUIByAction("Recharge");
    }

    private void showBindEGAccount() {
        showUIByAction("BindAll");
    }

    private void showBindEGAccFormEmail() {
        showUIByAction("BindAccount");
    }

    /**
     * 绑定邮箱
     */
    private void showBindEmail() {
        showUIByAction("BindEmail");
    }

    /**
     * 绑定提示页面
     */
    void showBindTips() {
        showUIByAction("BindTips");
    }


    /**
     * With third-party pay set to "yes", back returns the dialog to the pay-way chooser; otherwise
     * the activity is finished.
     */
    public void showPayviewByBack(Activity context) {
        String thirdPay = EGPreference.getCfgThirdPay(context);
        if (EGPayMgr.THIRDPAY_ALL_YES.equals(thirdPay)) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
        } else {
            context.finish();
        }
    }

    public void webViewSettings(WebView mWebView, BaseActivity activity) {
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);

        // Mixed-content control exists only from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The cache path is taken from the Facebook SDK's application context, so that SDK must
        // already be initialized.
        String appCachePath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Pages loaded in this WebView can call EGCenterPlugin methods from JavaScript under the
        // name "eg_user".
        mWebView.addJavascriptInterface(new EGCenterPlugin(activity), "eg_user");
    }

    public void destroy() {
        mUserInfo = null;
    }



    /**
     * A toast is shown only for EG_CODE_SUCCESS. The name is the account, else the third-party
     * nickname, else the guest string, giving for example "Ann," followed by the welcome-back
     * text.
     */
    public void showWelcome(int state, EGUserInfo mUserInfo) {

        if (state == EGSDK.EG_CODE_SUCCESS) { // 0成功
            Activity context = EGSDKImpl.getInstance().getContext();
            String name = "";
            if (mUserInfo.account != null) {
                name = mUserInfo.account;
            } else if (mUserInfo.thirdNickName != null) {
                name = mUserInfo.thirdNickName;
            }else{
                name = RUtils.getString(context, "eg_string_user_guest");
            }
            String welcome =name + ","
                    + RUtils.getString(context, "eg_string_welcome_back");
            UiUtil.showToast(context, welcome);
        }
    }

    /**
     * 得到支付类型
     */
    String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    private EGSDK.BindindCallback mBindCallback;

    /**
     * The callback is kept in a field, so a later notifyBindFinalResult reports to the caller who
     * started the latest check.
     */
    public void checkIsBind(String type,EGSDK.BindindCallback bindCallback){
        mBindCallback=bindCallback;
        final EGUserInfo mInfo = EGSDKImpl.getInstance().getUserInfo();

        final Activity context = EGSDKImpl.getInstance().getContext();

        // endsWith is used, so any type that is a trailing part of "bindAccount" goes to account
        // binding; every other type goes to the email check.
        if ("bindAccount".endsWith(type)) {

            isBindAccount();
        } else {
            checIsBandEmail(mInfo, context);
        }
    }


    /**
     * Does nothing when there is no user. A user without a bound account must bind one first, so
     * the account-binding page opens with both binding flags set.
     */
    private void checIsBandEmail(final EGUserInfo mInfo, final Activity context) {
        if (mInfo != null) {
            if (mInfo.isBindAcc()) {
                isBindEmail(mInfo, context);

            } else {
                UiUtil.showToast(context,RUtils.getString(context, "eg_new_account_binding_email_no_acc"));
                EGLoginMgr.getInstance().isGameBindEG = true;
                EGLoginMgr.getInstance().isGameBind = true;
                showBindEGAccFormEmail();
            }

        }

    }

    private void isBindEmail(final EGUserInfo mInfo, final Activity context) {
        NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                // 0 marks the email as bound and reports success; 2016 opens the email-binding
                // page; any other code only shows its message.
                switch (code) {
                    case 0:
                        mInfo.emailBound = true;
                        notifyBindFinalResult(EGSDK.EG_BIND_EMAIL_SUCESS, mInfo);
                        break;
                    case 2016:
                        showBindEmail();
                        break;
                    default:
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                }
            }
        });
    }

    private void isBindAccount() {
        EGLoginMgr.getInstance().isGameBind = true;
        showBindEGAccount();
    }
    /**
     * When mInfo is null, the callback still runs but gets a null user info.
     */
    public void notifyBindFinalResult(int bindCode, EGUserInfo mInfo) {
        EGUtil.log(TAG, "notifyBindFinalResult:" + bindCode);
        BindInfo mBindInfo = EGLoginBindMgr.getInstance().mBindInfo;
        EGSDK.UserInfo cpUserInfo = null;
        if (mInfo != null) {
            cpUserInfo = EGSDKImpl.getInstance().getCPUserInfo(mInfo, mBindInfo);
        }
        if (mBindCallback != null) {
            mBindCallback.onBindResult(bindCode, cpUserInfo);
        }

    }

    public void requestPermission(Activity activity, String[] perList){
        PermissionUtils.showCpFirstReqPerDilog(activity, perList);

    }

    /**
     * Keeps the callback, then reacts only to results for the CP request code.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults, EGSDK.PermissionResultCallback permissionResultCallback) {

        this.permissionResultCallback = permissionResultCallback;
        EGSDKImpl instance = EGSDKImpl.getInstance();
        if (requestCode == PermissionUtils.REQUEST_CODE_CP) {
            if (PermissionUtils.isGrantResult(grantResults)) {
                // Once the permissions are granted, SDK init runs again with the stored app id and
                // channel before 0 is reported.
                EGSDKImpl.getInstance().init(activity, instance.getAppId(), instance.CHANNEL_ID);
                if(permissionResultCallback != null){
                    permissionResultCallback.onPermissionResult(0);
                }
            } else {
                // shouldShowReqRationale returning false after a denial is taken to mean the user
                // chose not to be asked again, so a resume dialog is shown instead of another
                // request.
                boolean show = PermissionUtils.shouldShowReqRationale(activity, permissions);
                // 用户点击不再提示
                if (!show) {
                    cpResumeDialog = PermissionUtils.showResumeDialog(activity);
                    if (cpResumeDialog != null) {
                        cpResumeDialog.show();
                    }
                    // The callback is not called on denial; only showPerDialog records that the
                    // dialog was shown.
                    showPerDialog = 1;
                } else {
                    requestPermission(activity, permissions);
                }
            }
        }

    }



}
