/*
 * Connects the shell activity's web page to EGSDK and to the Fb event logger.
 * ISdkPlatform.getInstance creates this class, and Init stores the activity and web view before
 * InnerInit runs. InnerInit registers the login callback, initialises EGSDK with the current
 * channel id and then runs onSdkOk for the launch events. Page commands reach the String-returning
 * methods by name through callNative. Most of them hand their SDK work to the UI thread with
 * runOnUiThread and return at once, so outcomes go back to the page later as LdUtil.callJs
 * messages carrying a "cmd" field, not as the return value.
 */
package com.talmevex.imp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.third.facebook.Fb;

import java.util.HashMap;
import java.util.Map;

public class EigPlatform extends ISdkPlatform {
    private static final String APP_ID="YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String ADJUST_TOKEN="YOUR_ADJUST_APP_TOKEN";
    /**
     * Storage key for the first-launch marker: isFirstApp reads it and onSdkOk writes "1" under
     * it.
     */
    private static final String FIRST_APP="first_app";
    /**
     * InnerInit passes this to init once, so a later setResponse does not change the value EGSDK
     * was initialised with.
     */
    private String channel_id="104";

    @Override
    public void onAppCreate(final Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Each lifecycle hook forwards straight to the EGSDK singleton on the caller's thread, without
     * runOnUiThread.
     */
    @Override
    public void onStart() {
        EGSDK.getInstance().onStart();
    }

    @Override
    public void onResume() {
        EGSDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        EGSDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        EGSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        EGSDK.getInstance().destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        EGSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void InnerInit(Bundle savedInstanceState) {
        // The callback is set before init, so it is already in place for any login result EGSDK
        // reports from then on.
        EGSDK.getInstance().setLoginCallback(
                new EGSDK.LoginCallback() {
                    @Override
                    public void onLoginResult(int code, EGSDK.UserInfo info) {
                        // Success sends an onLoginSuccess command with the user fields and hides
                        // the activity; EG_CODE_USER_LOGOUT sends onLoginOut; any other code is
                        // ignored.
                        if (code == EGSDK.EG_CODE_SUCCESS)
                        {
                            LdJson json=new LdJson();
                            json.addStr("cmd","onLoginSuccess");
                            onOpUser(info,json);
                            mActiivty.hide();
                        }
                        else if (code == EGSDK.EG_CODE_USER_LOGOUT){//switch out
                            onLoginOut();
                        }
                    }
                });
        // channel_id is read here as it stands at this moment, either the default "104" or
        // whatever setResponse stored earlier.
        EGSDK.getInstance().init(mActiivty, APP_ID,channel_id, savedInstanceState);

        // Runs as soon as init returns and does not wait for any SDK callback.
        onSdkOk();
    }

    @Override
    protected void onSdkOk() {
        // The marker is written before the install events fire, so a second launch finds "1" and
        // skips this block. APP_OPEN is sent on every launch, including the first.
        if(isFirstApp())
        {
            mActiivty.setStorge(FIRST_APP,"1");
            onFBCustomEvent(FBConstants.APP_INSTALL);
            onAdjustEvent(AdjustConstants.FIRST_OPEN);
        }
        onFBCustomEvent(FBConstants.APP_OPEN);

        onTalkingDataCustomEvent(TDConstants.APP_OPEN);
    }

    private boolean isFirstApp(){
        // getStorge falls back to "", so a missing key gives length 0 and counts as first launch;
        // after setStorge(FIRST_APP,"1") the length is 1 and the result is false.
        return mActiivty.getStorge(FIRST_APP,"").length()<=0;
    }

    @Override
    public void setResponse(LdJson json) {
        // getStr returns "" when "chargeex" is absent, so this can also clear the channel id.
        channel_id=json.getStr("chargeex");
    }

    @Override
    public String onRoleLvlUp(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //角色升级事件
                int level=json.getInt("level");
                // getInt above yields 0 when "level" is missing or not numeric, and that 0 is
                // still logged and passed to loggerLevel.
                LdUtil.log("fb logger level"+level);
                Fb.getInstance().loggerLevel(level);
            }
        });

        // Returns null rather than ""; LdUtil.CallMethod passes that null back to the caller of
        // callNative.
        return null;
    }

    @Override
    public String onTutorial(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LdUtil.log("fb logger tutorial");

                Fb.getInstance().loggerTutorial();
            }
        });

        return "";
    }

    @Override
    public String onCustomEvent(final LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String eventStr=json.getStr("event");
                String market=json.getStr("market");

                // market comes from getStr, so a missing key gives "", which matches no branch.
                // The comparisons are case-sensitive, so "fb" is ignored.
                if(market.equals("FB")){
                    onFBCustomEvent(eventStr);
                }
                else if(market.equals("AF")){

                }
                else if(market.equals("Adjust")){
                    onAdjustEvent(eventStr);
                }else if (market.equals("TD")){
                    onTalkingDataCustomEvent(eventStr);
                }
            }
        });

        return "";
    }

    private void onFBCustomEvent(String eventStr){
        LdUtil.log("fb logger eventStr"+eventStr);
        Fb.getInstance().logEvent(eventStr);
    }

    private void onAdjustEvent(String eventStr){
        LdUtil.log("Trigger Adjust:"+eventStr);
    }

    private void onTalkingDataCustomEvent(String eventStr){
    }

    @Override
    public String doOpenCenter(LdJson json) {

        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().openUCenter();
            }
        });

        return "";
    }

    @Override
    public String doFeed(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> infoMap= new HashMap<String, String>();
                infoMap.put("Url", json.getStr("url"));
                Fb.getInstance().feed(infoMap, new Fb.FeedCallback() {
                    @Override
                    public void onFeedResult(int code) {

                    }
                });
            }
        });

        return "";
    }

    @Override
    public String doPay(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pay map is built on the UI thread from the same json the page sent.
                EGSDK.getInstance().cpGooglepay(GetPayData(json),
                        new EGSDK.PayCallback() {
                            @Override
                            public void onPayResult(int code) {

                            }
                        });
            }
        });

        return "";
    }

    @Override
    public String doThirdPay(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same GetPayData map as doPay but goes through cpOfficialpay instead of
                // cpGooglepay.
                EGSDK.getInstance().cpOfficialpay(GetPayData(json),
                        new EGSDK.PayCallback() {
                            @Override
                            public void onPayResult(int code) {

                            }
                        });
            }
        });
        return "";
    }

    /**
     * Every field is copied with getStr, so a missing key is stored as "" rather than left out.
     * The page's "ext" field becomes "pay_description"; for example {"goods_id":"g1"} yields
     * goods_id=g1 and seven other keys set to "".
     */
    private Map<String, String> GetPayData(LdJson json){
        Map<String, String> infoMap= new HashMap<String, String>();
        infoMap.put("goods_id", json.getStr("goods_id"));
        infoMap.put("goods_name", json.getStr("goods_name"));
        infoMap.put("role_id", json.getStr("role_id"));
        infoMap.put("role_level", json.getStr("role_level"));
        infoMap.put("server_id", json.getStr("server_id"));
        infoMap.put("pay_description", json.getStr("ext"));
        infoMap.put("notify_cp_url",json.getStr("notify_cp_url"));
        infoMap.put("role_vip",json.getStr("role_vip"));

        return infoMap;
    }

    @Override
    public String doBindAccount(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = json.getStr("type");
                // Every bind result code reaches onOpUser, but the code itself is not forwarded:
                // the page gets onBindAccount only when info is non-null.
                EGSDK.getInstance().bindingUser(type,
                        new EGSDK.BindindCallback() {
                            @Override
                            public void onBindResult(int code, EGSDK.UserInfo info) {

                                // This local json shadows the method parameter and carries only
                                // the reply.
                                LdJson json=new LdJson();
                                json.addStr("cmd","onBindAccount");

                                onOpUser(info,json);
                            }
                        });
            }
        });
        return "";
    }

    /**
     * Adds plat_uid taken from cp_uid and turns the two bound flags into "1" or "0" strings. When
     * info is null, nothing is sent. The call is posted with runOnUiThread because Android WebView
     * methods must run on the UI thread.
     */
    protected  void onOpUser(EGSDK.UserInfo info,LdJson json){
        if (info!=null)
        {
            String plat_uid=info.cp_uid;
            json.addStr("plat_uid",plat_uid);
            json.addStr("isBindAccount",info.is_account_bound?"1":"0");
            json.addStr("isBindEmail",info.is_email_bound?"1":"0");

            mActiivty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LdUtil.callJs(json,mWebView);
                }
            });
        }
    }

    /**
     * Sends a bare onLoginOut command with no user fields.
     */
    protected  void onLoginOut(){
        final LdJson json=new LdJson();
        json.addStr("cmd","onLoginOut");

        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LdUtil.callJs(json,mWebView);
            }
        });
    }

    @Override
    public String login(LdJson json) {

        // The log line runs on the calling thread, and login itself is posted to the UI thread.
        LdUtil.log("to login at once ");

        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().login();
            }
        });

        return "";
    }

    @Override
    public String logout(LdJson json) {
        LdUtil.log("to logout at once ");

        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's logout command is handled by switchAccount; this method sends nothing
                // to the page itself.
                EGSDK.getInstance().switchAccount();
            }
        });
        return "";
    }

    @Override
    public String onCreateRole(LdJson json) {
        //构建角色事件
        return "";
    }

    @Override
    public String onEnterGame(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String roleId=json.getStr("roleId");
                int roleLvl=json.getInt("roleLvl");
            }
        });

        return "";
    }

    @Override
    public String onRechargeSuccess(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //充值成功事件
                double money=json.getDouble("cost");
                String currency=json.getStr("currency");
                String goods_name=json.getStr("goods_name");
                LdUtil.log("money:"+money+" currency:"+currency);
                // For example {"cost":4.99,"currency":"USD"} logs "money:4.99 currency:USD" and
                // passes 4.99 and "USD" to logPurchase; a missing cost is sent as 0.0.
                Fb.getInstance().logPurchase(money,currency);

            }
        });
        return "";
    }

    @Override
    public String exit(LdJson json) {
        return "";
    }

    public String bindUser(LdJson json) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = json.getStr("type");
                EGSDK.getInstance().bindingUser( type,
                        new EGSDK.BindindCallback() {
                            @Override
                            public void onBindResult(int code, EGSDK.UserInfo info) {
                                // Only EG_BIND_EMAIL_SUCESS notifies the page, with a bare "bindSuccess" command
                                // and no user data.
                                if (code == EGSDK.EG_BIND_EMAIL_SUCESS){
                                    LdUtil.callJs("bindSuccess",mWebView);
                                }
                            }
                        });
            }
        });

        return "";
    }
}
