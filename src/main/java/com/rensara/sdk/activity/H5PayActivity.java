/*
 * Shows a payment web page in the inherited WebView and reports the outcome to the pay callback
 * held by EGPayMgr. onCreate picks the URL: the intent's pay_url when a pay_type extra is present,
 * otherwise the one from h5WebUrl(). Both paths install the inner H5WebClient. That client toggles
 * the progress bar and header as pages start, and when a finished page is the result page it sends
 * success or failure and closes the activity. The back key closes the activity without this class
 * sending any result.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

/**
 * h5支付
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class H5PayActivity extends BaseWebActivity{

	private static final String TAG ="H5PayActivity";
	private H5PayActivity mInstance;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		Intent intent = getIntent();
		//原生js传进来的参数，有支付方式才加载传入的支付url。不然走默认h5原始请求
		String pay_type = intent.getStringExtra("pay_type");
		
		// When pay_type is present, pop-up windows are enabled and routed so that a page opening a
		// new window still navigates inside mWebView.
		if (pay_type != null) {
			String pay_url = intent.getStringExtra("pay_url");
			titleTv.setText("Paypal or stripe pay");
			EGSDKMgr.getInstance().setPaymentType("h5");
			EGUtil.log(TAG, "webUrl = " + pay_url);
			mWebView.setWebViewClient(new H5WebClient(pb, mInstance));
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebView.getSettings().setSupportMultipleWindows(true);
			mWebView.setWebChromeClient(new WebChromeClient() { 
		        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		            EGUtil.log(TAG, "windows open");
		            // The new WebView is never shown. Its only job is to catch the URL the pop-up
		            // tries to load, pass it to mWebView and return true, so the throwaway view
		            // loads nothing itself.
		            WebView newWebView =new WebView(view.getContext()); 
		            newWebView.setWebViewClient(new WebViewClient(){
		                @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		                    mWebView.loadUrl(url);
		                    return true;
		                } 
		            });
		            // The window request is completed by handing the new view back through the
		            // transport and sending the message; without sendToTarget the opening page
		            // gets no window.
		            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		            transport.setWebView(newWebView);
		            resultMsg.sendToTarget();
		            return true;
		        }
		    });
			mWebView.loadUrl(pay_url);
		} else {
			titleTv.setText(RUtils.getString(mInstance, "eg_new_h5pay_header_title"));
			String h5Url = h5WebUrl();
			EGSDKMgr.getInstance().setPaymentType("h5");
			EGUtil.log(TAG, "webUrl = " + h5Url);
			mWebView.setWebViewClient(new H5WebClient(pb, mInstance));
			mWebView.loadUrl(h5Url);
		}
		
		
		
		
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) { //点返回的时候关闭页面
        	mInstance.finish();
            return true;  
        }  
       return super.onKeyDown(keyCode, event);  
    } 
	
	private class H5WebClient extends EGWebClient{
		private ProgressBar mProgressBar = null;
		public H5WebClient(ProgressBar pb, Activity activity) {
			super(activity);
			mProgressBar = pb;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The progress bar shown in onPageStarted is hidden when any page finishes, whether or
			// not it is a result page.
			if (mProgressBar.getVisibility() != View.GONE) { 			
				mProgressBar.setVisibility(View.GONE); 		
			}  
			//成功，失败回调
			if(isPayResultUrl(url)){
			  //成功
			  if(url.contains("status=100")){	
				  if (EGPayMgr.getInstance().mPayCallback != null) {
					  EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_SUCCESS);
					  H5PayActivity.this.finish();
				  }
			   } else{//失败
				    if(EGPayMgr.getInstance().mPayCallback != null){
				    		EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
				    		H5PayActivity.this.finish();
				    }
			   }		
			}		
		}

		/**
		 * Matches only an https URL on the fixed payment host whose path is exactly /success.php.
		 * Scheme and host are compared case-insensitively, the path case-sensitively, and the
		 * query string is not checked here.
		 */
		private boolean isPayResultUrl(String url) {
			if (url == null) {
				return false;
			}
			Uri uri = Uri.parse(url);
			return "https".equalsIgnoreCase(uri.getScheme())
					&& "platform.paysite.example".equalsIgnoreCase(uri.getHost())
					&& "/success.php".equals(uri.getPath());
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			EGUtil.log(TAG, "-------url-----"+url);
			mProgressBar.setVisibility(View.VISIBLE); 
			// The header is hidden for any URL containing the substring that EGUtil.getsubString
			// derives from the fixed portal address, and shown again for every other page.
			String doMain = EGUtil.getsubString("https://center.gameportal.example/index.php");
			if(url.contains(doMain)){
    			header.setVisibility(View.GONE);
    		}else{
    			header.setVisibility(View.VISIBLE);
    		}
		}

	}
	
}
