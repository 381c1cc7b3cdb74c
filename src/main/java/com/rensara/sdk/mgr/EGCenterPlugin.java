package com.rensara.sdk.mgr;

import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.BaseActivity;

/**
 * The "eg_user" object that the SDK's web pages (user centre, activity pages, ads) call.
 */
public class EGCenterPlugin {
    private final BaseActivity mActivity;

    public EGCenterPlugin(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * The page asks to be closed.
     */
    @JavascriptInterface
    public void close() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }
}
