/*
 * Hosts the SDK's account and payment dialogs as fragments swapped inside one frame, chosen by an
 * action string. onCreate sizes the dialog, registers the activity with EGSDKMgr, and hands it to
 * the Fb, Gp and Firebase singletons. On a fresh start it then reads the intent's Action extra.
 * createFragmentForDialog maps each action to a layout id and a stack mode, switchDialog builds
 * the fragment through FragmentFactory, and updateAllFragment swaps it in. A stack of fragments
 * lets goBack return to an earlier page, and the latest instance is kept in a static field for
 * other code to reach.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.firebase.Firebase;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.Stack;

/**
 * 登录各个页面的控制
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class NewMainDialogActivity extends FragmentActivity {
	protected static final String TAG = "NewMainLoginActivity";
	private FragmentManager fragmentManager;
	/**
	 * This is the fragment currently in the frame: updateAllFragment removes it before installing
	 * the next one, and switchDialog pushes it as the back target.
	 */
	private BaseFragment mLastFrag;
	/**
	 * Back history read by goBack; it is created in onCreate and dropped in onDestroy.
	 */
	private Stack<BaseFragment> stack = null;

	private static NewMainDialogActivity mInstance;

	/**
	 * Returns the instance stored by the most recent onCreate.
	 */
	public static NewMainDialogActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		this.setFinishOnTouchOutside(false); // 设置点击外部不关闭
		setContentView(RUtils.getLayoutId(this, "eg_new_account_fragment_layout"));
		mInstance = this;
		EGSDKMgr.getInstance().addActivity(mInstance);
		stack = new Stack<BaseFragment>();
		fragmentManager = getSupportFragmentManager();

		// 改变SDK界面的大小
		changeDialogSize();

		EGUtil.log(TAG, TAG + "--------->fb和google初始化");
		Fb.getInstance().setActivity(this);
		Gp.getInstance().setActivity(this);
		Gp.getInstance().init(mInstance);
		Firebase.getInstance().initFirebase(mInstance);
		EGUtil.log(TAG, TAG + "--------->结束");

		// Only a fresh start opens the first page; after recreation the saved fragment state is
		// left to the fragment manager.
		if (savedInstanceState == null) {
			parseIntent(this.getIntent());
		}
	}

	/**
	 * 解析意图
	 * 
	 * @param intent
	 */
	private void parseIntent(Intent intent) {
		// A missing Action extra gives null, which createFragmentForDialog turns into the Login
		// page.
		String action = intent.getStringExtra("Action");
		createFragmentForDialog(action);
	}

	/**
	 * Needs at least two entries. The top entry (the current page) is popped, and the one below is
	 * shown again without being pushed a second time; with fewer entries nothing happens. For
	 * example, stack [A, B] becomes [A] and A is shown.
	 */
	public void goBack() {
		if (stack.size() >= 2) {
			stack.pop();
			BaseFragment basefragment = stack.peek();
			updateAllFragment(basefragment);
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving through the back key is reported to the game as a user cancel, after the default
		// handling has run.
		super.onBackPressed();
		EGSDKImpl.getInstance().setUserCancelCallback();
	}

	/**
	 * stackSize chooses how history is recorded: 0 records nothing, 1 pushes only the new
	 * fragment, and 2 or more pushes the current fragment and then the new one. For example, from
	 * page A, switchDialog(1105, 2) leaves the stack ending in [A, new], so goBack returns to A.
	 */
	public void switchDialog(int layoutId, int stackSize) {

		BaseFragment fragment = FragmentFactory.createNewFragment(layoutId);
		if (stackSize > 1) {
			stack.add(mLastFrag);
		}
		if (stackSize > 0) {
			stack.add(fragment);
		}
		updateAllFragment(fragment);
	}

	/**
	 * Each known action maps to a fixed layout id for FragmentFactory plus a stack mode. Null
	 * falls back to Login, and an unknown action opens nothing. Comparisons are exact and
	 * case-sensitive.
	 */
	public void createFragmentForDialog(String action) {
		EGUtil.log(TAG, TAG + "--------->" + action);
		if (action == null) {
			createFragmentForDialog("Login");
		} else if (action.contentEquals("Loginentry")) {
			switchDialog(101, 0);
		} else if (action.contentEquals("Login")) {
			switchDialog(102, 0);
		} else if (action.contentEquals("Reg")) {
			switchDialog(103, 0);
		} else if (action.equals("Email")) {
			switchDialog(1103, 2);
		} 
		// 充值
		else if (action.equals("GooglePay")) {
			switchDialog(2101, 0);
		} else if (action.equals("EGPointEnoughPay")) {
			switchDialog(2102, 0);
		} else if (action.equals("BandingSuccess")) {
			switchDialog(2103, 0);
		} else if (action.equals("Recharge")) {
			switchDialog(2104, 0);
		} else if (action.equals("PayBanding")) {
			switchDialog(2105, 0);
		} else if (action.equals("BindAccount")) {
			switchDialog(2106, 1);
		} else if (action.equals("BindEmail")) {
			switchDialog(2107, 0);
		} else if (action.equals("BindTips")) {
			switchDialog(1104, 1);
		} else if (action.equals("BindAll")) {
			switchDialog(1105, 2);
		} else if (action.equals("paythirdone")) {
			switchDialog(2108, 2);
		} else if (action.equals("paythirdAll")) {
			switchDialog(2109, 2);
		}
	}

	// 设置支付界面头部的样式
	private void changePaymentDialogHeader() {
		Drawable drawable = RUtils.getDrawable(mInstance, "eg_new_pay_bg");
		LinearLayout ll = (LinearLayout) findViewById(RUtils.getViewId(mInstance, "eg_new_account_login_ll"));
		ll.setBackground(drawable);
	}

	/**
	 * Removes the outgoing fragment and puts the new one into the frame in a single transaction.
	 * commitAllowingStateLoss lets this run even after state has been saved, but then the change
	 * may not survive a restore. A null fragment leaves the frame empty.
	 */
	private void updateAllFragment(BaseFragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (mLastFrag != null)
			transaction.remove(mLastFrag);
		mLastFrag = fragment;
		if (mLastFrag != null)
			transaction.replace(RUtils.getViewId(mInstance, "eg_new_account_login_frame"), fragment);
		transaction.commitAllowingStateLoss();

	}

	// 修改界面大小
	private void changeDialogSize() {
		LinearLayout ll = (LinearLayout) findViewById(RUtils.getViewId(mInstance, "eg_new_account_login_ll"));
		EGUtil.log(TAG, TAG + "--------->changeDialogSize");
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		float density = getDensity();
		// Converts 320 dp to pixels with rounding; at density 2.0 that is (int)(640 + 0.5) = 640
		// px. The width gets the same value in either orientation.
		lp.height = (int) (320 * density + 0.5f);
		if (isPortrait()) {
			lp.width = (int) (320 * density + 0.5f);
		} else {
			lp.width = (int) (320 * density + 0.5f);
		}
		ll.setLayoutParams(lp);
	}

	private float getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to both Fb and Gp, so whichever one started the request can handle it.
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		Gp.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		if (stack != null) {
			stack = null;
		}
		// Fb and Gp are pointed back at the context from EGSDKImpl so they stop holding this
		// finished activity.
		Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		Gp.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Gp is started after super.onStart and stopped before super.onStop, keeping its active
		// period inside the visible period.
		Gp.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		Gp.getInstance().onStop();
		super.onStop();
	}

	/**
	 * 打开指定页面，可先清空页面栈
	 * @param action
	 * @param clearStack
	 */
	public void createFragmentForDialog(String action, boolean clearStack) {
		// Clearing first gives the page opened next a fresh history; with mode 0, goBack then has
		// nothing to return to.
		if (clearStack) {
			stack.clear();
		}
		createFragmentForDialog(action);
	}
	
	private boolean isPortrait(){
		  int orientation = getResources().getConfiguration().orientation;
		  return orientation == Configuration.ORIENTATION_PORTRAIT;
	 }

}
