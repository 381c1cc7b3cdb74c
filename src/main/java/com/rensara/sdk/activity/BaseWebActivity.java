/*
 * Shows a full-screen web page whose address comes from the launching Intent, and builds the
 * address of the H5 payment page from the current user and the pending order. onCreate inflates
 * the layout, finds views by resource name through RUtils, applies the SDK's WebView settings, and
 * loads a page only when a "url" extra was passed. h5WebUrl reads the logged-in user from
 * EGSDKImpl and the order fields from EGPayMgr's shared pay info map, so both must be filled
 * before it is called.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.Map;

/**
 * 网页界面: 用户中心, 活动页, 广告页, H5支付
 */
public class BaseWebActivity extends BaseActivity {
    private static final String TAG = "BaseWebActivity";
    private static final String H5_PAY_URL = "https://platform.paysite.example/h5pay.php";

    protected TextView titleTv;
    protected View header;
    protected ProgressBar pb;
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RUtils.getLayoutId(this, "eg_new_web_activity_layout"));
        titleTv = (TextView) findViewById(RUtils.getViewId(this, "eg_new_web_title"));
        header = findViewById(RUtils.getViewId(this, "eg_new_web_header"));
        pb = (ProgressBar) findViewById(RUtils.getViewId(this, "eg_new_web_pb"));
        mWebView = (WebView) findViewById(RUtils.getViewId(this, "eg_new_web_view"));
        EGSDKMgr.getInstance().webViewSettings(mWebView, this);

        String url = getIntent().getStringExtra("url");
        // With no "url" extra the WebView keeps its settings but loads nothing and gets no
        // EGWebClient.
        if (url != null) {
            EGUtil.log(TAG, "url = " + url);
            mWebView.setWebViewClient(new EGWebClient(this));
            mWebView.loadUrl(url);
        }
    }

    // H5充值页地址
    protected String h5WebUrl() {
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
        // String concatenation turns a missing map entry into the text null; for example, with no
        // goods_id in the pay info the query contains "&goods_id=null".
        return H5_PAY_URL + "?uid=" + userInfo.longUid
                + "&cp_uid=" + userInfo.uid
                + "&token=" + userInfo.token
                + "&app_id=" + EGSDKImpl.getInstance().getAppId()
                + "&goods_id=" + payInfo.get("goods_id")
                + "&server_id=" + payInfo.get("server_id")
                + "&role_id=" + payInfo.get("role_id");
    }
}
