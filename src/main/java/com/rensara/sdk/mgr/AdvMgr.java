package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;

import com.rensara.sdk.activity.BaseWebActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Activity pages and web ads: asks the server for the page's URL and opens it in BaseWebActivity.
 */
public class AdvMgr {
    private static final String TAG = "AdvMgr";
    private static AdvMgr mInstance;

    public static AdvMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AdvMgr();
        }
        return mInstance;
    }

    /**
     * Opens the activity page that the server builds from the map's parameters; on an error a toast
     * shows the server's message.
     */
    public void openActivityPage(Map<String, Object> map) {
        String jsonString = new JSONObject(map).toString();
        EGUtil.log(TAG, "openActivityPage " + jsonString);
        NetWorkMgr.getInstance().doGetPage(jsonString, new EGCallback.ActCallBack() {
            @Override
            public void getActUrl(final int state, final String url) {
                final Activity activity = EGSDKImpl.getInstance().getContext();
                if (state == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openWeb(activity, url);
                        }
                    });
                } else {
                    UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, state));
                }
            }
        });
    }

    /**
     * Opens the server's web ad and reports 0 through the callback, or reports the server's code.
     */
    public void openAdvertise(final Activity activity, final EGSDK.LoadWebCallback callback) {
        NetWorkMgr.getInstance().getAdvertiseData(new EGCallback.AdvCallback() {
            @Override
            public void onAdvResult(final int code, final AdvInfo advInfo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            openWeb(activity, advInfo.getUrl());
                        }
                        if (callback != null) {
                            callback.onLoadWebResult(code);
                        }
                    }
                });
            }
        });
    }

    private void openWeb(Activity activity, String url) {
        EGUtil.log(TAG, "open " + url);
        Intent intent = new Intent(activity, BaseWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
