/*
 * Wraps the SDK's calls to its backend. Most methods build a string map from their arguments and
 * from shared SDK state: the app id, the channel id, the logged-in user and the pending pay info.
 * They add an MD5 "sign" entry and send the map as a GET query or POST body from a runnable
 * started with EGTurAsyncTask.runAsyncParallel. EGParserJson turns each response into a bean,
 * which goes to a callback invoked inside that runnable. Login, purchase and bind-info calls also
 * write the parsed bean into EGLoginMgr, EGPayMgr or EGLoginBindMgr. The Facebook and Google flows
 * run the third-party login first and move on to a register or bind request only when it succeeds.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdConfig;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
管理所有与后台交互接口
 */
public class NetWorkMgr {
    /**
     * Shared instance, created lazily by getInstance; the class keeps no per-instance state, so
     * every call site works against the same stateless object.
     */
    private static NetWorkMgr mInstance = null;
    private static String TAG = "NetWorkMgr";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NetWorkMgr getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkMgr();
        }
        return mInstance;
    }

    /**
     * 统一请求封装
     * ->NetworkResult result 请求结果信息
     */
    public void doReqForEGNetCall(final EGHttpUtil.Method method, final String url, final Map<String, String> params, final EGNetCallBack callback) {
        // The whole request, parse and callback run inside this runnable. The caller returns at
        // once and gets the outcome only through the callback.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                String reqResult = null;
                NetworkResult networkResult = null;
                // GET folds params into the query string via pingGetUrl and parses with
                // parserGetResult. POST sends params as the body and parses with parserPostJson.
                // Any other Method value leaves networkResult null.
                if(method == EGHttpUtil.Method.GET){
                    String getUrl = EGHttpUtil.pingGetUrl(url, params);
                    reqResult = EGHttpUtil.doGet(getUrl);
                    networkResult = EGParserJson.parserGetResult(reqResult);
                }else if(method == EGHttpUtil.Method.POST){
                    reqResult = EGHttpUtil.doPost(url, params);
                    networkResult = EGParserJson.parserPostJson(reqResult);
                }
                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + reqResult);
                // The callback is skipped whenever networkResult is null, so callers receive
                // nothing rather than an error code in that case. Its first argument always
                // duplicates networkResult.code.
                if (callback != null && networkResult != null) {
                    callback.onResult(networkResult.code, networkResult);
                }
            }
        });
    }

    //下载图片
    public void dogetImageforUrl(final String url, final EGImageCallBack callback) {
        // Downloads a bitmap off the caller's thread. Unlike the JSON requests, the callback fires
        // with whatever getBitmapforUrl returned, with no check on the result.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Bitmap reqResult = EGHttpUtil.getBitmapforUrl(url);
                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + reqResult);
                if (callback != null) {
                    callback.onResult(reqResult);
                }
            }
        });
    }

    /**
     * 统一请求封装
     * 加入device_id参数, 以及参数签名
     * ->NetworkResult result 请求结果信息
     */
    public void doReqForEGNetCallWithDeviceId(final EGHttpUtil.Method method, final String url, final Map<String, String> params, final EGNetCallBack callback) {
        // Same flow as doReqForEGNetCall, except that device_id and sign are put into the caller's
        // map inside the runnable before the URL or body is built.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // This mutates the caller's map on the worker thread. The callers in this class
                // build a fresh HashMap per request and never touch it after passing it in.
                addDeveiceIdAndSign(params);
                String reqResult = null;
                NetworkResult networkResult = null;
                if(method == EGHttpUtil.Method.GET){
                    String getUrl = EGHttpUtil.pingGetUrl(url, params);
                    reqResult = EGHttpUtil.doGet(getUrl);
                    networkResult = EGParserJson.parserGetResult(reqResult);
                }else if(method == EGHttpUtil.Method.POST){
                    reqResult = EGHttpUtil.doPost(url, params);
                    networkResult = EGParserJson.parserPostJson(reqResult);
                }

                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + reqResult);
                if (callback != null && networkResult != null) {
                    callback.onResult(networkResult.code, networkResult);
                }
            }
        });
    }

    //添加device_id参数和sign 参数
    private void addDeveiceIdAndSign(Map<String, String> params) {
        // Context for the advertising-id lookup, taken from the SDK singleton rather than passed
        // in.
        Activity context = EGSDKImpl.getInstance().getContext();
        try {
            //添加广告ID作为device_id, 前后台进行sign的比较
            params.put("device_id", EGUtil.getAdvertiseIdInThread(context));
            // The sign must be the last entry put; anything added after this line would not be
            // covered by it.
            String sign = EGUtil.getMd5Sign(params);
            params.put("sign", sign);
        } catch (NullPointerException e) {
            // If a NullPointerException is thrown here, the request is still sent afterwards,
            // possibly without device_id or sign.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the ad list and reports through callback.onResult. Code 0 comes with the full list,
     * a nonzero server code with an empty list, and -1 with whatever was parsed before a
     * JSONException.
     */
    public void getAdConfig(final EGCallback.AdConfigCallback callback)
    {
        EGUtil.log(TAG,"getAdConfig......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("app_id", instance.getAppId());
                params.put("phone_type", "0");
                // Here the sign covers only app_id and phone_type; no device_id is added on this
                // path.
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String result = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/user/ad_config", params);
                EGUtil.log(TAG, "https://api.sdkhost.example/gameusersdk/user/ad_config " + result);
                ArrayList<AdConfig> list = new ArrayList<AdConfig>();
                EGUtil.log("tag**","结果："+result);
                try
                {
                    // The body must be an object with an integer "code"; if that field is missing
                    // or the text is not JSON, the catch below reports -1.
                    int code =  new JSONObject(result).getInt("code");
                    if(code == 0)
                    {
                        // Expected shape:
                        // {"code":0,"result":{"ads":[{"ad_id":"…","ad_type":"…","app_id":1,"priority":2,"phone_type":0},…]}}.
                        // Each element becomes one AdConfig with false as its last argument.
                        JSONArray ja = new JSONObject(result).getJSONObject("result").getJSONArray("ads");
                        for(int i=0;i<ja.length();i++)
                        {
                            // Entries are appended in array order. If, for example, the third
                            // element lacks "priority", the first two stay in the list that the
                            // catch block passes with -1.
                            list.add(new AdConfig(ja.getJSONObject(i).getString("ad_id"),ja.getJSONObject(i).getString("ad_type"),ja.getJSONObject(i).getInt("app_id"),ja.getJSONObject(i).getInt("priority"),ja.getJSONObject(i).getInt("phone_type"),false));
                        }
                        if(callback!=null)
                            callback.onResult(0,list);
                    }
                    else
                    {
                        if(callback!=null)
                            callback.onResult(code,list);
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                    if(callback!=null)
                        callback.onResult(-1,list);
                }

            }
        });
    }

    //根据商品id获取所需要的E币价格和id
    public void doRequestEGPointAndPrice(EGNetCallBack callBack) {
        // Builds and signs the map on the caller's thread, then hands it to doReqForEGNetCall as a
        // GET. EGPayMgr.mPayInfo must be non-null here because it is read without a check.
        EGUtil.log(TAG, "doRequestEGPointAndPrice.........");
        Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

        Map<String, String> params = new HashMap<>();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }
        // The value stored under "goods_id" in the pay info is sent under the key "good_id".
        params.put("good_id", payInfo.get("goods_id"));

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        doReqForEGNetCall(EGHttpUtil.Method.GET, "https://api.sdkhost.example/gamepaysdk/eg_pay/pre_data", params, callBack);
    }

    //生成订单号
    public void doGetPurchaseOrderId(final String order_type, EGNetCallBack callback) {
        // Creates an order from the pending pay info. If mPayInfo is null, nothing is sent and the
        // callback is never invoked.
        EGUtil.log(TAG, "doGetPurchaseOrderId ......");

        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> info = EGPayMgr.getInstance().mPayInfo;

        Map<String, String> params = new HashMap<>();
        // The uid fields and access_token are added only for a logged-in user; a guest request
        // goes out without them.
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
            params.put("cp_uid", userInfo.uid);
        }

        if (info != null) {
            params.put("order_type", order_type);
            params.put("goods_count", "1");

            params.put("app_id", EGSDKImpl.getInstance().getAppId());
            params.put("app_platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
            params.put("os", "android ");

            params.put("phone_model", EGUtil.getLocalInfo());
            params.put("pay_description", info.get("pay_description"));

            params.put("server_id", info.get("server_id"));
            params.put("role_id", info.get("role_id"));
            // A missing or empty weight is sent as "0", so the server always receives the key.
            if (!TextUtils.isEmpty(info.get("weight"))) {
                params.put("weight", info.get("weight"));
            } else {
                params.put("weight", "0");
            }

            params.put("goods_id", info.get("goods_id"));
            params.put("notify_cp_url", info.get("notify_cp_url"));

            if (userInfo != null)
                params.put("access_token", userInfo.token);

            // Uses the device-id variant, so device_id and sign are added later on the worker
            // thread, after every field above is in place.
            doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gamepaysdk/purchase_order/create", params, callback);
        }
    }

    //以E币方式支付订单
    public void doResumeEGPoint(String orderId, String pwd, EGNetCallBack callback) {
        // Pays an existing order with EG points. The order id and the password travel in the POST
        // body, and device_id and sign are added by doReqForEGNetCallWithDeviceId.
        EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);

        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

        Map<String, String> params = new HashMap<>();

        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }
        params.put("order_id", orderId);
        params.put("password", pwd);

        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gamepaysdk/pay/sdk/purchase_order/eg_pay", params, callback);
    }

    //E币方式下 重置密码邮箱验证
    public void doChgPwdByEmail(String account, String email, EGNetCallBack callback) {
        // Asks the backend to send a password-reset mail for this account and email pair; only the
        // request outcome comes back through the callback.
        EGUtil.log(TAG, "doChgPwdByEmail account = " + account + " email=" + email);

        Map<String, String> params = new HashMap<>();

        params.put("username", account);
        params.put("email", email);
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);

        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/user/email_reset_password", params, callback);
    }

    //注册
    public void doRegister(String username, String password, EGNetCallBack callback) {
        // Plain account registration. It does not touch EGLoginMgr; the caller decides what to do
        // with the result.
        EGUtil.log(TAG, "doRegister .....");

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("os", "android");
        params.put("phone_pattern", "android");
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("phone_model", EGUtil.getLocalInfo());

        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/user/regist", params, callback);
    }

    //绑定注册
    public void doBindingRegister(String username, String password, EGNetCallBack callback) {
        // Same fields as doRegister plus the current user's uid and access_token, sent to
        // regist_bind so the new credentials attach to the logged-in account.
        EGUtil.log(TAG, "doBindingRegister .....");

        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        params.put("os", "android");
        params.put("phone_pattern", "android");

        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("phone_model", EGUtil.getLocalInfo());

        doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/user/regist_bind", params, callback);
    }

    //获取绑定的邮箱
    public void doGetBindEmail(EGNetCallBack callback) {
        // GET signed over uid alone. When no user is logged in, the query carries only the sign.
        EGUtil.log(TAG, "doGetBindEmail .....");

        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        doReqForEGNetCall(EGHttpUtil.Method.GET, "https://api.sdkhost.example/gameusersdk/email/get", params, callback);
    }

    //绑定邮箱
    public void doBindingEmail(String email, EGNetCallBack callback) {
        // Signed POST of uid, email and app_id through the plain request wrapper, so no device_id
        // is added.
        EGUtil.log(TAG, "doBindingEmail .....");

        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }
        params.put("email", email);
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/email/bind", params, callback);
    }

    //第三方账号注册或登陆(Facebook或Google)
    public void doFastRegister(final String third_uid, final String third_type, final String third_name, final boolean silent, final EGCallback.LoginCallback callback) {
        // Logs in or registers with a third-party id on a worker thread. The parsed EGUserInfo is
        // dereferenced directly, so parserLoginJson is relied on to return an object even for
        // failed requests.
        EGUtil.log(TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type + " third_name=" + third_name);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("third_id", third_uid);
                params.put("third_name", third_name);
                params.put("third_type", third_type);
                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());

                params.put("sdk_ver", "2.5.0");
                params.put("client_plat", "android");
                params.put("app_channel", EGSDKImpl.getInstance().CHANNEL_ID);

                // device_id and sign are added only after every login field is in, so the sign
                // covers the full set.
                addDeveiceIdAndSign(params);

                String postResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/login/third", params);
                EGUtil.log(TAG, "doFastRegister https://api.sdkhost.example/gameusersdk/login/third " + postResult);
                EGUserInfo fastUserInfo = EGParserJson.parserLoginJson(postResult);

                // The third-party id, the account type and the silent flag are copied onto the
                // parsed user before it is stored or returned.
                fastUserInfo.thirdUid = third_uid;
                fastUserInfo.thirdAccountType = third_type;
                fastUserInfo.silent = silent;

                // A silent login leaves the current session in EGLoginMgr untouched and only
                // reports the result. A non-silent one replaces the session even when the code is
                // nonzero.
                if (!silent) {
                    EGLoginMgr.getInstance().mUserInfo = fastUserInfo;
                }
                if (callback != null) {
                    callback.onLoginResult(fastUserInfo.code, fastUserInfo);
                }
            }
        });

    }

    //登陆
    public void doLogin(final String username, final String new_pwd, final EGCallback.LoginCallback callback) {
        // Account-and-password login on a worker thread; the result reaches the caller only
        // through the callback.
        EGUtil.log(TAG, "doLogin .....");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("login_name", username);
                params.put("password", new_pwd);
                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());
                params.put("sdk_ver", "2.5.0");
                params.put("client_plat", "android");
                params.put("app_channel", EGSDKImpl.getInstance().CHANNEL_ID);

                addDeveiceIdAndSign(params);

                String postResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/login/eg", params);
                EGUtil.log(TAG, "doLogin https://api.sdkhost.example/gameusersdk/login/eg " + postResult);
                EGUserInfo info = EGParserJson.parserLoginJson(postResult);
                info.silent = false;
                // Only a code-0 result is kept as the session. Any other code sets mUserInfo to
                // null, so a failed attempt also clears the user stored there before.
                EGLoginMgr.getInstance().mUserInfo = (info.code == 0) ? info : null;
                if (callback != null) {
                    callback.onLoginResult(info.code, info);
                }
            }
        });

    }

    //快速登陆
    public void loginFastDeviceInternal(final EGCallback.LoginCallback callback) {
        // The session is cleared up front, so it stays null until doFastDeviceLogin stores a new
        // user.
        EGLoginMgr.getInstance().mUserInfo = null;

        final Context context = EGSDKImpl.getInstance().getContext();

        String existSaveDeviseId = EGLoginMgr.getInstance().getExistSaveDeviseId(context);
        String advertiseIdBySave = EGUtil.getAdvertiseIdBySave(context);
        boolean getAdidDone = EGUtil.isGetAdidDone();

        // A server-generated id is requested only when there is no saved device id and no saved
        // advertising id and the advertising-id lookup has finished. For example, a fresh install
        // whose lookup finished empty takes this branch. If either id is saved, or the lookup is
        // still running, the else branch logs in directly with the saved values, which may both be
        // null.
        if (TextUtils.isEmpty(existSaveDeviseId) && TextUtils.isEmpty(advertiseIdBySave) && getAdidDone) {
            NetWorkMgr.getInstance().getFaseLoginGenneId(new EGNetCallBack() {
                @Override
                public void onResult(int code, NetworkResult result) {
                    if (code == 0 && result != null) {
                        // The generated id is saved under EG_SDK_ADID before the login, so a later
                        // call finds it through getAdvertiseIdBySave and takes the direct path.
                        EGFileUtils.saveString(context, EGFileUtils.EG_SDK_ADID, result.result);
                        NetWorkMgr.getInstance().doFastDeviceLogin(null, result.result, callback);

                    } else {
                        // On this failure the login callback is never called; the user sees a
                        // toast with the text for the code instead.
                        UiUtil.dissmissLoading((Activity) context);
                        UiUtil.showToast((Activity) context, StateCodeUtil.getStringByCode(context, code));
                    }
                }
            });
        } else {
            //直接登录
            NetWorkMgr.getInstance().doFastDeviceLogin(existSaveDeviseId, advertiseIdBySave, callback);
        }
    }

    /**
     * Sends the device login and always stores the parsed user as the session, whatever its code.
     * This differs from doLogin, which keeps only code-0 users.
     */
    private void doFastDeviceLogin(final String oldDeviceId, final String newDeviceid, final EGCallback.LoginCallback callback) {
        EGUtil.log(TAG,"doFastDeviceLogin ....."+oldDeviceId+" new "+newDeviceid);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<>();
                params.put("app_id", instance.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());

                params.put("sdk_ver", "2.5.0");
                params.put("client_plat", "android");
                params.put("app_channel", instance.CHANNEL_ID);

                String newAdvertiseId = null;

                if (oldDeviceId != null) {
                    params.put("old_device_id", oldDeviceId);
                }

                // An explicit new id wins. Otherwise the id comes from getAdvertiseIdByFastLogin,
                // and new_device_id is sent only if that id is non-empty.
                if (newDeviceid != null) {
                    newAdvertiseId = newDeviceid;
                    params.put("new_device_id", newDeviceid);
                } else {
                    newAdvertiseId = EGUtil.getAdvertiseIdByFastLogin(EGSDKImpl.getInstance().getContext());
                    if (!TextUtils.isEmpty(newAdvertiseId))
                        params.put("new_device_id", newAdvertiseId);
                }

                // The map is signed directly, with no device_id entry. The device id travels only
                // as old_device_id and new_device_id.
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String postResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/login/android/device/v2", params);
                EGUtil.log(TAG, "doFastDeviceLogin https://api.sdkhost.example/gameusersdk/login/android/device/v2 " + postResult);
                EGUserInfo fastUserInfo = EGParserJson.parserLoginJson(postResult);

                // thirdUid becomes the new id whenever newAdvertiseId is non-null, and the old id
                // only otherwise. Old "A" with new "B" yields "B"; old "A" with a null fallback
                // yields "A". An empty fallback id is non-null, so it still replaces "A".
                if (oldDeviceId != null) {
                    fastUserInfo.thirdUid = oldDeviceId;
                }

                if (newAdvertiseId != null) {
                    fastUserInfo.thirdUid = newAdvertiseId;
                }
                fastUserInfo.thirdAccountType = "1";
                fastUserInfo.silent = false;

                EGLoginMgr.getInstance().mUserInfo = fastUserInfo;

                if (callback != null) {
                    callback.onLoginResult(fastUserInfo.code, fastUserInfo);
                }
            }
        });
    }

    //获取第三方支付用户信息
    public void getThirdpayUser(final EGNetCallBack callback) {
        // Fetches pre-payment data. The user and EGPayMgr.mPayInfo are both dereferenced without
        // checks, so both must be set before this call.
        EGUtil.log(TAG, "getThirdpayUser ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();

                EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

                Map<String, String> params = new HashMap<>();
                params.put("uid", userInfo.longUid);

                params.put("cp_uid", userInfo.uid);
                params.put("app_id", instance.getAppId());
                params.put("platform", "android");
                params.put("language", EGUtil.getLanguage(EGSDKImpl.getInstance().getContext()));
                params.put("goods_id", EGPayMgr.getInstance().mPayInfo.get("goods_id"));

                String role_vip = EGPayMgr.getInstance().mPayInfo.get("role_vip");
                // role_vip is sent only when the pay info holds a non-empty value, and is
                // therefore in the signed set only then.
                if (!TextUtils.isEmpty(role_vip)) {
                    params.put("role_vip", role_vip);
                }
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String postResult = EGHttpUtil.doPost("https://api.sdkhost.example/gamepaysdk/purchase_order/pre_pay_v3", params);
                EGUtil.log(TAG, "getThirdpayUser https://api.sdkhost.example/gamepaysdk/purchase_order/pre_pay_v3 " + postResult);

                // The POST response is parsed with the GET parser, unlike doReqForEGNetCall, which
                // uses parserPostJson for POST.
                NetworkResult networkResult = EGParserJson.parserGetResult(postResult);

                if (callback != null && networkResult != null) {
                    callback.onResult(networkResult.code, networkResult);
                }

            }
        });
    }

    //Facebook登陆
    public void loginFastFbInternal(final EGCallback.LoginCallback tmpLoginCallback) {
        // Clears the session and starts the Facebook login. Any failure goes straight to the
        // callback with EG_CODE_FAIL and null, so tmpLoginCallback must be non-null.
        EGLoginMgr.getInstance().mUserInfo = null;

        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo info, int code) {
                EGUtil.log(TAG, "loginFb result:" + code);
                // Success needs code 0, non-null info and a non-empty token read from FbUserInfo's
                // static getter. That token, not FbId, becomes the third_id.
                if (code == 0 && info != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {
                    String uid = Fb.FbUserInfo.getBtoken();
                    doFbRegister(uid, Fb.FbUserInfo.FbId, Fb.FbUserInfo.Name, tmpLoginCallback);
                } else {
                    tmpLoginCallback.onLoginResult(EGSDK.EG_CODE_FAIL, null);
                }
            }
        });
    }

    //注册
    private void doFbRegister(final String third_uid, final String fb_id, final String third_name, final EGCallback.LoginCallback callback) {
        // Registers or logs in the Facebook account on a worker thread. Both the token and the
        // Facebook id are sent, and each is covered by the sign added afterwards.
        EGUtil.log(TAG, "doFbRegister third_uid=" + third_uid + " third_name=" + third_name);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("third_id", third_uid);
                params.put("third_name", third_name);
                params.put("fb_id", fb_id);
                params.put("client_plat", "android");
                params.put("app_channel", EGSDKImpl.getInstance().CHANNEL_ID);
                params.put("sdk_ver", "2.5.0");
                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());

                addDeveiceIdAndSign(params);

                String postResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/login/fb", params);
                EGUtil.log(TAG, "doFbRegister https://api.sdkhost.example/gameusersdk/login/fb " + postResult);
                EGUserInfo fastUserInfo = EGParserJson.parserLoginJson(postResult);

                fastUserInfo.thirdUid = third_uid;
                // The account type is fixed to "2" here. The user is stored as the session
                // regardless of the returned code.
                fastUserInfo.thirdAccountType = "2";
                fastUserInfo.silent = false;
                EGLoginMgr.getInstance().mUserInfo = fastUserInfo;
                if (callback != null) {
                    callback.onLoginResult(fastUserInfo.code, fastUserInfo);
                }
            }
        });
    }

    /**
     * login google third 第三方登陆接口
     **/
    public void loginFastGoogle(final EGCallback.LoginCallback tmpLoginCallback) {

        EGUtil.log(TAG, "loginFastGoogle....");

        // Clears the session before the Google login, so a failure leaves the SDK with no
        // logged-in user.
        EGLoginMgr.getInstance().mUserInfo = null;

        EGSDKImpl.getInstance().getContext();
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {
            @Override
            public void OnLoginResult(Gp.GpUserInfo gpUserInfo, int code) {
                // Only a non-empty Google id leads on to doFastRegister, which runs as a
                // non-silent login and so replaces the session. Any other outcome calls
                // tmpLoginCallback directly, so it must be non-null.
                if (code == 0 && gpUserInfo != null && gpUserInfo.getId() != null && gpUserInfo.getId().length() > 0) {
                    String uid = gpUserInfo.getId();

                    EGUtil.log(TAG, "uid = " + uid);

                    doFastRegister(uid, "4", Gp.GpUserInfo.Name, false, tmpLoginCallback);//4 Google

                } else {
                    tmpLoginCallback.onLoginResult(EGSDK.EG_CODE_FAIL, null);
                }
            }
        });
    }

    // 谷歌购买后，服务端校验
    public boolean handleGGPayByServer(Purchase p, Activity activity) {

        // Verifies a Google Play purchase with the backend. Unlike the other methods, it builds,
        // sends and parses on the calling thread, so it blocks until doPost returns.
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("signed_data", p.getOriginalJson());
        params.put("google_signature", p.getSignature());
        params.put("app_id", EGSDKImpl.getInstance().getAppId());

        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }

        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);

        // device_id and sign are added only after the purchase JSON, the signature and the user
        // fields are in, so the sign covers the whole purchase.
        addDeveiceIdAndSign(params);

        String result = EGHttpUtil.doPost("https://api.sdkhost.example/gamepaysdk/pay/sdk/google_pay", params);
        EGUtil.log(TAG, "handleGGPayByServer .... https://api.sdkhost.example/gamepaysdk/pay/sdk/google_pay---->" + result);

        // The boolean comes entirely from parserGGJson, which also receives the activity.
        return EGParserJson.parserGGJson(result, activity);
    }

    //同步配置信息
    public void doGetSyncCfg(final String platform_id, final String appId, final Activity mActivity) {
        // Posts the sync-config request in the background. The response goes to parserSyncCfg with
        // the activity, and nothing is reported back to the caller.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", appId);
                params.put("platform_id", platform_id);
                params.put("version", "1");
                params.put("os", "android");
                params.put("device_id", "");

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String syncCfgResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/param/confirm", params);
                EGUtil.log(TAG, "syncCfg https://api.sdkhost.example/gameusersdk/param/confirm " + syncCfgResult);

                EGParserJson.parserSyncCfg(syncCfgResult, mActivity);
            }
        });
    }

    //玩家行为收集
    public void postEvent(final String event_name, final String event_value, final String appId) {
        // Fire-and-forget event report. The response is only logged, and event_value is left out
        // of the map, and so out of the sign, when it is empty.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", appId);
                params.put("event_name", event_name);
                if (!TextUtils.isEmpty(event_value))
                    params.put("event_value", event_value);
                params.put("phone_type", "android");

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String syncCfgResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/user/event_insert", params);
                EGUtil.log(TAG, "syncCfg https://api.sdkhost.example/gameusersdk/user/event_insert " + syncCfgResult);
            }
        });
    }

    //同步googlekey
    public void doGetGoogleKey(final String platform_id, final String appId, final Activity mActivity) {
        // Fetches the Google key with a signed GET and passes the response to parserGoogleKeyJson
        // along with the activity. No callback is involved.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("platform_id", platform_id);
                params.put("device_id", "");
                params.put("app_id", appId);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String webUrl = EGHttpUtil.pingGetUrl("https://api.sdkhost.example/gamepaysdk/google_key/get", params);
                String googleKeyResult = EGHttpUtil.doGet(webUrl);
                EGUtil.log(TAG, "syncGetKey " + webUrl + " GoogleKey json " + googleKeyResult);

                EGParserJson.parserGoogleKeyJson(googleKeyResult, mActivity);
            }
        });
    }

    // get OnestoreGoods
    public void getOnestoreGoods(final String goods_id, final EGPayMgr.PurchaseCallback callback) {
        // Looks up a ONE store product. The parsed purchase is kept in EGPayMgr.mPurchase only on
        // code 0; any other code clears that field before the callback runs.
        EGUtil.log(TAG, "getOnestoreGoods .....");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("good_id", goods_id);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                final String getOSGoodsUrl = EGHttpUtil.pingGetUrl("https://api.sdkhost.example/gamepaysdk/one_store/good", params);
                String result = EGHttpUtil.doGet(getOSGoodsUrl);
                EGUtil.log(TAG, "get1storeGoods https://api.sdkhost.example/gamepaysdk/one_store/good " + result);
                EGPayMgr.Purchase purchase = EGParserJson.parserPurchaseJson(result);
                EGPayMgr.getInstance().mPurchase = (purchase.code == 0) ? purchase : null;
                if (callback != null) {
                    callback.onPurchaseResult(purchase.code, purchase);
                }
            }
        });
    }

    /**
     * 获取广告层的配置信息
     */
    public void getAdvertiseData(final EGCallback.AdvCallback callback) {

        // Signed GET of the ad layer config. The parsed AdvInfo is dereferenced for its code, so
        // parseAdvJson is relied on to return an object.
        EGUtil.log(TAG, "getAdvertiseData......");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("app_id", instance.getAppId());
                params.put("app_channel", instance.CHANNEL_ID);
                params.put("client_plat", "android");
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String getAdvUrl = EGHttpUtil.pingGetUrl("https://api.sdkhost.example/gameusersdk/ad/get", params);
                String result = EGHttpUtil.doGet(getAdvUrl);
                EGUtil.log(TAG, "https://api.sdkhost.example/gameusersdk/ad/get " + result);
                AdvInfo advInfo = EGParserJson.parseAdvJson(result);
                if (callback != null) {
                    callback.onAdvResult(advInfo.getCode(), advInfo);
                }

            }
        });
    }

    /**
     * 根据参数,获得活动页URL
     **/
    public void doGetPage(final String jsonString, final EGCallback.ActCallBack callBack) {
        // Posts the caller's JSON string as one "params" value, plus the user's token when logged
        // in. The callback gets only the code and the URL, not the full ActInfo.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("params", jsonString);
                EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                if (userInfo != null) {
                    params.put("token", userInfo.token);
                }
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String getResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/activity/gene_url", params);
                EGUtil.log(TAG, "https://api.sdkhost.example/gameusersdk/activity/gene_url..." + getResult);
                ActInfo actInfo = EGParserJson.parseActPage(getResult);
                int code = actInfo.getCode();
                String acturl = actInfo.getUrl();
                if (callBack != null) callBack.getActUrl(code, acturl);
            }
        });

    }

    /**
     * 校验审核状态
     **/
    public void checkAudit(EGNetCallBack callback) {
        // Builds and signs the map on the caller's thread, then sends it through the plain POST
        // wrapper, so no device_id is added.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("client_plat", "android");
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/app/in_review", params, callback);
    }

    /**
     * Reads the bind state of the current user. EGLoginBindMgr.mBindInfo is replaced on code 0 and
     * cleared otherwise, before the callback sees the result.
     */
    public void doGetBindInfo(final EGCallback.BindInfoCallback callback) {
        EGUtil.log(TAG, "doGetBindInfo....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                Map<String, String> params = new HashMap<>();
                if (userInfo != null)
                    params.put("uid", userInfo.longUid);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String pingGetUrl = EGHttpUtil.pingGetUrl("https://api.sdkhost.example/gameusersdk/bind/info", params);

                String getResult = EGHttpUtil.doGet(pingGetUrl);
                EGUtil.log(TAG, "doGetBindInfo..https://api.sdkhost.example/gameusersdk/bind/inforesult " + getResult);
                BindInfo bindInfo = EGParserJson.parseBindInfoJson(getResult);
                EGLoginBindMgr.getInstance().mBindInfo = (bindInfo.getCode() == 0) ? bindInfo : null;

                if (callback != null) {
                    callback.onBindInfoResult(bindInfo.getCode(), bindInfo);
                }
            }
        });
    }

    /**
     * 三方解绑定
     **/
    public void doRemoveThirdBind(String third_type, EGNetCallBack callback) {
        // Signed POST of uid and third_type. With no logged-in user, only third_type and sign are
        // sent.
        Map<String, String> params = new HashMap<>();
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }
        params.put("third_type", third_type);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/bind/rm", params, callback);
    }

    //三方绑定
    private void doThirdBind(String third_id, String third_type, String third_name, EGNetCallBack callback) {
        // Shared by doBindFb and doBindGp after their third-party login succeeds. It binds the
        // given id to the current uid.
        Map<String, String> params = new HashMap<>();
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }

        params.put("third_id", third_id);
        params.put("third_type", third_type);
        params.put("third_name", third_name);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/bind/third", params, callback);

    }

    /**
     * 绑定fb
     ***/
    public void doBindFb(final EGNetCallBack callback) {
        // Runs the Facebook login and, on success, binds its token as the third id. On failure the
        // callback gets code 2 with a null result, so callback must be non-null and handle a null
        // result.
        EGSDKImpl.getInstance().getContext();
        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo info, int code) {
                EGUtil.log(TAG, "loginFb result:" + code);
                if (code == 0 && info != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {
                    String uid = Fb.FbUserInfo.getBtoken();

                    doThirdBind(uid, "2", Fb.FbUserInfo.Name, callback);//2 FB
                } else {
                    callback.onResult(2, null);
                }
            }
        });
    }

    /**
     * 绑定gp
     **/
    public void doBindGp(final EGNetCallBack tmpCallback) {
        // Same as doBindFb but for Google: the Google id is bound as the third id, and failure
        // reports code 2 with a null result.
        EGUtil.log(TAG, "loginFastGoogle....");
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {
            @Override
            public void OnLoginResult(Gp.GpUserInfo gpUserInfo, int code) {
                if (code == 0 && gpUserInfo != null && gpUserInfo.getId() != null && gpUserInfo.getId().length() > 0) {
                    String uid = gpUserInfo.getId();
                    EGUtil.log(TAG, "uid = " + uid);

                    doThirdBind(uid, "4", Gp.GpUserInfo.Name, tmpCallback);//4 google
                } else {
                    tmpCallback.onResult(2, null);
                }
            }
        });
    }

    /**
     * 根据 fb好友 id 获得对应的cp_uid
     **/
    public void doGetUidFromFB(final String fbids, final EGCallback.GetFbCPUidCallback uidCallback) {
        // Sends the Facebook ids as one string and passes the parsed map to uidCallback. The map's
        // size is read for the log, so parseGetFbCpUid is relied on to return a map.
        EGUtil.log(TAG, "doGetUidFromFB....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fb_ids", fbids);
                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String checkResult = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/login/cp_uid", params);
                EGUtil.log(TAG, "https://api.sdkhost.example/gameusersdk/login/cp_uidget result.." + checkResult);
                Map<String, String> fbUidMap = EGParserJson.parseGetFbCpUid(checkResult);
                EGUtil.log(TAG, "get parsre map.." + fbUidMap.size());
                if (uidCallback != null) {
                    uidCallback.onGetUidResult(fbUidMap);
                }
            }
        });
    }

    /**
     * 获取快速登录用的设备ID
     */
    public void getFaseLoginGenneId(EGNetCallBack callback) {
        // The map is empty before signing, so the request carries only the sign. In
        // loginFastDeviceInternal, the generated id is read from result.result.
        EGUtil.log(TAG, "getFaseLoginGenneId .....");
        HashMap<String, String> params = new HashMap<String, String>();
        String md5Sign = EGUtil.getMd5Sign(params);
        params.put("sign", md5Sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkhost.example/gameusersdk/login/id/gene", params, callback);
    }

    /**
     * Callback for the request wrappers. code matches result.code whenever result is non-null, and
     * result is null only in the bind-failure paths above.
     */
    public interface EGNetCallBack {
        void onResult(int code, NetworkResult result);
    }

    public interface EGImageCallBack {
        void onResult(Bitmap bitmap);
    }

    /**
     * Messages used by NetworkResult: index 0 by networkErr and index 1 by serverErr.
     */
    private static String[] reasons = {"please check your network", "server is error"};

    /**
     * Parsed reply of a generic request. Callers test code, where 0 means success in every check
     * in this class, and read the payload from result.
     */
    public static class NetworkResult {
        /**
         * Holds the response payload on success, such as the generated device id read in
         * loginFastDeviceInternal, or one of the reasons messages after networkErr or serverErr.
         */
        public String result;
        /**
         * Starts at -200, the same value networkErr sets, so an instance nobody fills reads as a
         * network error.
         */
        public int code = -200;

        public void networkErr() {
            code = -200;
            result = reasons[0];
        }

        /**
         * Sets code -1, the same code getAdConfig reports for an unparsable response.
         */
        public void serverErr() {
            code = -1;
            result = reasons[1];
        }
    }

    public static String egpoint = "-100";

}
