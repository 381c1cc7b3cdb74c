/*
 * A WebViewClient that stores the activity for subclasses and overrides no callbacks.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * SDK网页的WebViewClient
 */
public class EGWebClient extends WebViewClient {
    protected Activity mActivity;

    public EGWebClient(Activity activity) {
        mActivity = activity;
    }
}
