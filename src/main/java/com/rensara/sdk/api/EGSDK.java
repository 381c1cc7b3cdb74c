/*
 * Public entry point of the SDK: one shared object whose methods mostly forward to EGSDKImpl,
 * EGLoginMgr, EGSDKMgr, AdvMgr or EgAdMgr. init must run first with a non-null activity, because
 * it stores the EGSDKImpl reference that login() uses and it calls onCreate. The three payment
 * methods do nothing unless EGLoginMgr reports a logged-in user. Nested interfaces define the
 * callbacks the game passes in, UserInfo carries login and binding data, and the EG_CODE_
 * constants are the result codes those callbacks receive. Lifecycle calls go to EGSDKImpl, except
 * pause and resume, which go to EgAdMgr.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKLifeCycle;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EgAdMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EGSDK implements EGSDKLifeCycle {

    private static EGSDK mEGSDK;
    /**
     * Result code for a successful email bind, numbered after EG_CODE_USER_LOGOUT (3) in the same
     * sequence.
     */
    public static final int EG_BIND_EMAIL_SUCESS = 4;   //绑定邮箱成功的结果代码

    public interface PermissionResultCallback {
        void onPermissionResult(int result);
    }

    public interface BindindCallback{
        void onBindResult(int bindCode,UserInfo userInfo);
    }

    /**
     * Receives a result code together with the user's data as a UserInfo.
     */
    public interface LoginCallback {
        void onLoginResult(int code,UserInfo userInfo);
    }

    public interface LoadWebCallback {
        void onLoadWebResult(int code);
    }

    public interface PayCallback {
        //payCode: 0 为支付成功
        void onPayResult(int payCode);
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface GoogleSubsCallback {
        void onGoogleSubsCallback(int code);
    }

    /**
     * Set only by init, so login() depends on init having run with a non-null activity.
     */
    private EGSDKImpl impl;

    /**
     * Creates the shared object on the first call, and later calls return that same object. Each
     * call also writes a debug log line with its hash code.
     */
    public static EGSDK getInstance() {
        if (mEGSDK == null) {
            synchronized (EGSDK.class) {
                mEGSDK = new EGSDK();
            }
        }
        Log.d("initError","mEGSDK-------------mInstance的hashcode:"+mEGSDK.hashCode());
        return mEGSDK;
    }

    public void init(Activity activity, String appId, String channelId, Bundle savedInstanceState) {
        // A null activity is only logged: impl stays unset, and neither EGSDKImpl.init nor
        // onCreate runs.
        if (activity == null) {
            Log.d("initError","初始化失败-------------activity是空值");
        } else {
            Log.d("initError","activity不是空值");
            impl = EGSDKImpl.getInstance();
            impl.init(activity, appId, channelId);
            // Runs the lifecycle onCreate straight after EGSDKImpl.init, so the game does not need
            // to call onCreate itself.
            getInstance().onCreate(savedInstanceState);
        }
    }

    /**
     * 请求权限
     * @param activity activity
     * @param permissions 权限请求
     */
    public void requestPermission(Activity activity, String[] permissions){
        EGSDKImpl.getInstance().requestPermission(activity, permissions);
    }

    /**
     * 请求权限结果
     * @param requestCode 请求code
     * @param permissions 请求权限列表
     * @param grantResults 授权结果
     */
    public void onRequestPermissionsResult(Activity activity,final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults, PermissionResultCallback callback){
        EGSDKImpl.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults, callback);
    }

    public void onPermissionResume(String[] permissions){
        EGSDKImpl.getInstance().onPermissionResume(permissions);
    }

    /**
     * 登录界面
     */
    public void login() {
        // Uses the stored impl rather than EGSDKImpl.getInstance(), which is why init must come
        // first.
        impl.login();
    }

    /**
     * 设置登录接口回调
     *
     * @param callback
     */
    public void setLoginCallback(LoginCallback callback) {
        EGSDKImpl.getInstance().setLoginCallback(callback);
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        EGSDKImpl.getInstance().switchAccount();
    }

    /**
     * 登出
     */
    public void egLogout() {
        EGSDKImpl.getInstance().logOut();
    }

    /**
     * 绑定账号
     *
     * @param bindingType 绑定类型
     * @param callback 绑定回调
     */
    public void bindingUser(String bindingType,BindindCallback callback){
        EGSDKImpl.getInstance().bindingUser(bindingType,callback);
    }

    /**
     * 点击UCenter
     */
    public void openUCenter() {
        EGLoginMgr.getInstance().floatOpenItemUCenter();
    }

    /**
     * 支付接口
     * @param map 支付所需参数
     * @param callback 支付回调
     */
    public void pay(Map<String, String> map, PayCallback callback) {
        // When no user is logged in, the call returns silently and the callback is never invoked.
        if (EGLoginMgr.getInstance().isLogined()) {
            EGSDKImpl.getInstance().pay(map,callback);
        }
    }
    
    /**
     * 官方支付接口
     * @param param 支付参数
     * @param callback 支付回调
     */
    public void cpOfficialpay(Map<String, String> param, PayCallback callback) {
        // Follows the same login rule as pay: when logged out, nothing is forwarded and no
        // callback fires.
        if (EGLoginMgr.getInstance().isLogined()) {
            EGSDKImpl.getInstance().cpOfficialpay(param,callback);
        }
    }
    
    /**
     * Google支付接口
     * @param param 支付参数
     * @param callback 支付回调
     */
    public void cpGooglepay(Map<String, String> param, PayCallback callback) {
        // Follows the same login rule again: when logged out, the request is dropped without a
        // result code.
        if (EGLoginMgr.getInstance().isLogined()) {
            EGSDKImpl.getInstance().cpGooglepay(param,callback);
        }
    }

    /**
     * 设置activity
     *
     * @param activity activity
     */
    public void setActivity(Activity activity) {
        EGSDKImpl.getInstance().setActivity(activity);
    }

    /**
     * 添加activity
     *
     * @param activity activity
     */
    public void addActivity(Activity activity) {
        EGSDKMgr.getInstance().addActivity(activity);
    }

    /**
     * 跳转活动页面
     * @param map 参数
     */
    public void openActivityPage(Map<String, Object> map){
        AdvMgr.getInstance().openActivityPage(map);
    }

    /**
     * 打开web广告界面
     *
     * @param mActivity activity
     * @param callback 回调接口
     */
    public void openAdvertise(Activity mActivity, LoadWebCallback callback) {
        AdvMgr.getInstance().openAdvertise(mActivity, callback);
    }

    /**
     * 初始化EGSDK广告
     * @param mActivity activity
     * @param listener 广告回调监听
     */
    public void initAd(Activity mActivity, EgAdMgr.AdListener listener){
        EgAdMgr.getInstance().init(mActivity, listener);
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        EgAdMgr.getInstance().loadAd();
    }

    /**
     * 显示广告
     */
    public boolean showAd() {
        // Returns whatever EgAdMgr.showAd reports.
        return EgAdMgr.getInstance().showAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EGSDKImpl.getInstance().onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        EGSDKImpl.getInstance().onSaveInstanceState(outState);
    }

    public void destroy(){
        EGSDKImpl.getInstance().destroy();
    }

    /**
     * Pause and resume reach only the ad manager; EGSDKImpl does not receive them from this class.
     */
    @Override
    public void onPause() {
        EgAdMgr.getInstance().onPause();
    }

    @Override
    public void onResume() {
        EgAdMgr.getInstance().onResume();
    }

    @Override
    public void onStop() {
        EGSDKImpl.getInstance().onStop();
    }

    @Override
    public void onStart() {
        EGSDKImpl.getInstance().onStart();
    }

    /**
     * Holds login and binding data. Both flags default to false, and bound_type_list starts empty
     * rather than null.
     */
    public static class UserInfo{
        public String cp_uid;
        public String cp_token;
        public boolean is_email_bound = false;
        public boolean is_account_bound = false;
        public List<String> bound_type_list = new ArrayList<>();
    }

    /**
     * Result codes passed to the callbacks; for example, the web payment flow sends
     * EG_CODE_SUCCESS (0) or EG_CODE_FAIL (2) to PayCallback.
     */
    public static final int EG_CODE_SUCCESS = 0;
    public static final int EG_CODE_CANCEL = 1;
    public static final int EG_CODE_FAIL = 2;
    public static final int EG_CODE_USER_LOGOUT = 3;

}
