/*
 * Shows an account-login page inside the dialog hosted by NewMainDialogActivity. onCreateView
 * inflates the layout and looks up each view by resource name, onActivityCreated wires the click
 * and text listeners, and onResume fills the inputs from AccountMgr's default account. A typed
 * login hashes the password and calls NetWorkMgr.doLogin, whose result goes through the shared
 * callback into loginInUI. The quick-login buttons set loginType and call loginType(), which for
 * old games first requests storage permission under request code 200. The item_login field carries
 * the account being logged in from loginOperator to the result handler.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;
import java.util.regex.Matcher;

@SuppressLint("NewApi")
public class LoginNewLoginFragment extends BaseFragment {
	private static final String TAG = "LoginNewLoginFragment";

	// ---------------------------------login_new_view---------------------------------------------------------------
	private EditText account_username;
	private EditText account_pwd;
	private Matcher matter;
	private Button egLogin;
	private Button forgetPwd;
	private Activity mActivity;
	private View view;

	private RelativeLayout popList;
	private LinearLayout list_ll;
	private PopupWindow popupWindow;
	private LinearLayout fastLogin;
	private ImageButton fbLogin;
	private ImageButton gpLogin;
	private ImageButton backBtn;
	/**
	 * Time in milliseconds of the last accepted login click, read and updated only by clickLimit.
	 */
	private long lastClick;
	/**
	 * Set by each quick-login button just before loginType() runs; the default "eg" makes
	 * doLoginByType do nothing.
	 */
	private String loginType = "eg";// 登录类型,eg/fast/fb/gp

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because getView and several toasts use the activity; the inherited context field is
		// used elsewhere.
		mActivity = getActivity();
		// The view field must be set before the getView(name) calls below, since they search
		// inside it.
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_login_fragment_layout"), null);

		account_username = (EditText) getView("eg_new_account_login_username");
		account_pwd = (EditText) getView("eg_new_account_login_pwd");
		// Sets a default typeface and masks the typed characters with the password transformation.
		account_pwd.setTypeface(Typeface.DEFAULT);
		account_pwd.setTransformationMethod(new PasswordTransformationMethod());
		egLogin = (Button) getView("eg_new_account_login_eglogin");
		forgetPwd = (Button) getView("eg_new_account_login_forgetpwd");

		list_ll = (LinearLayout) getView("eg_new_login_list_ll");
		popList = (RelativeLayout) getView("eg_new_egaccount_list_image_btn");
		backBtn = (ImageButton) getView("eg_new_login_eg_back_btn");
		fastLogin = (LinearLayout) getView("eg_new_login_entry_firstlogin");
		fbLogin = (ImageButton) getView("eg_new_login_entry_facebook");
		gpLogin = (ImageButton) getView("eg_new_login_entry_google");

		return view;
	}

	/**
	 * Turns a resource name into an id through RUtils and searches the inflated layout, so it only
	 * works after onCreateView has set the view field.
	 */
	private View getView(String name) {
		return view.findViewById(RUtils.getViewId(mActivity, name));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Code 200 matches the request made in loginByOldGame; the chosen login resumes only when
		// PermissionUtils reports the grant, and all other codes go to the parent.
		switch (requestCode) {
		case 200:
			boolean result = PermissionUtils.getRequestPermissionsResult(LoginNewLoginFragment.this, mActivity,
					permissions, grantResults);
			if (result) {
				// 选择类型之后重新登录
				doLoginByType();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * 登录类型
	 */
	private void loginType() {
		// Old games must pass the storage permission step before any quick login runs.
		if (EGSDKMgr.getInstance().getIsOldGame()) {
			loginByOldGame();
		} else {
			doLoginByType();
		}
	}

	// 老玩家第一次登录
	private void loginByOldGame() {
		// When this returns true the login runs at once; otherwise it continues in
		// onRequestPermissionsResult under code 200.
		boolean requestPermission = PermissionUtils.requestPermission(LoginNewLoginFragment.this, mActivity,
				PermissionUtils.perForSdStore, 200);
		if (requestPermission) {
			doLoginByType();
		}
	}

	private void doLoginByType() {
		// The "eg" type is the typed-account login, which runs from the egLogin button through
		// loginOperator instead.
		if (!"eg".equals(loginType)) {
			fastDoLoginByType();
		}
	}

	private void fastDoLoginByType() {
		// A type that matches none of the three branches does nothing.
		if ("fast".equals(loginType)) {
			fastLogin();
		} else if ("fb".equals(loginType)) {
			fbLogin();
		} else if ("gp".equals(loginType)) {
			gpLogin();
		}
	}

	private void fastLogin() {
		loginGuest();
	}

	private void loginGuest() {
		// The loading indicator shown here is hidden in the failure branch below or by
		// showBindTipsByFragment.
		UiUtil.showLoading(context);
		NetWorkMgr.getInstance().loginFastDeviceInternal(new EGCallback.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGUserInfo egUserInfo) {
				// On success the returned thirdUid is saved under EG_SDK_DEVICEID in both stores
				// before the visitor check. On failure, auto-login is turned off and the SDK login
				// is started again; the toast is shown only while the fragment is still attached.
				if (code == 0) {
					String thirdUid = egUserInfo.thirdUid;
					EGFileUtils.saveString(context, EGFileUtils.EG_SDK_DEVICEID, thirdUid);
					EGFileUtils.updateFileByKey(EGFileUtils.EG_SDK_DEVICEID, thirdUid);
					witchShowIsVisitor(egUserInfo);
				} else {
					UiUtil.dissmissLoading(context);
					EGLoginMgr.getInstance().setAutoLogin(false);
					EGSDKImpl.getInstance().login();
					if (getActivity() != null)
						UiUtil.showToast(context, StateCodeUtil.getStringByCode(getActivity(), code));
				}
			}
		});
	}

	/**
	 * Visitor accounts get the bind tips or the success notice; other accounts reset
	 * isGameGuestLogin and get the guest-bound dialog.
	 */
	private void witchShowIsVisitor(EGUserInfo egUserInfo) {
		boolean visitor = egUserInfo.isVisitor();
		if (visitor) {
			showBindTipsByFragment(context, egUserInfo);
		} else {
			EGLoginBindMgr.getInstance().isGameGuestLogin = false;
			EGLoginBindMgr.getInstance().showGuestBoundDialog(context);
		}
	}

	/**
	 * The context parameter shadows the inherited field; callers pass that same field.
	 */
	private void showBindTipsByFragment(Activity context, EGUserInfo egUserInfo) {
		UiUtil.dissmissLoading(context);
		if (EGLoginBindMgr.getInstance().isShowBindTips(context)) {// 展示提示窗
			NewMainDialogActivity.getInstance().createFragmentForDialog("BindTips");
		} else {
			notifyFastLoginByFragment(EGSDK.EG_CODE_SUCCESS, egUserInfo);
		}
	}

	private void loginOperator() {
		String account = account_username.getText().toString().trim();
		String pwd = account_pwd.getText().toString().trim();

		// The eight stars are the placeholder that initLoginInput and the account popup write for
		// a saved account. Seeing it, the saved Account from the username tag is reused with its
		// stored hash instead of hashing the placeholder.
		if ("********".equals(pwd)) {
			item_login = (AccountMgr.Account) account_username.getTag();
			EGUtil.log(TAG, "item_login " + item_login);
		} else {
			// A non-null validation message stops the login before the loading indicator appears.
			String inputValidErr = EGUtil.checkLoginNamePwd(mActivity, account, pwd);
			if (inputValidErr != null) {
				UiUtil.showToast(mActivity, inputValidErr);
				return;
			}

			item_login = new AccountMgr.Account();
			item_login.account = account;
			// new_pwd is md5(pwd); old_pwd is md5 of the password followed by the account, e.g.
			// pwd "abc" and account "joe" hash "abcjoe". Only account and new_pwd are sent to
			// doLogin.
			item_login.new_pwd = EGUtil.md5(pwd);
			item_login.old_pwd = EGUtil.md5(pwd + account);
			item_login.type = "0";

		}
		UiUtil.showLoading(mActivity);
		NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, mLoginCallback);
	}

	/**
	 * Account of the login in progress. loginInUI reads it to store the default account on
	 * success, to repeat the request on 2022 and to compare names on 2007, and clears it after
	 * success.
	 */
	private AccountMgr.Account item_login;

	/**
	 * One shared instance, so the 2022 retry in loginInUI routes its answer back into loginInUI.
	 */
	private EGCallback.LoginCallback mLoginCallback = new EGCallback.LoginCallback() {
		@Override
		public void onLoginResult(int code, EGUserInfo egUserInfo) {
			loginInUI(code, egUserInfo);
		}
	};

	private void loginInUI(int code, EGUserInfo egUserInfo) {
		EGUtil.log(TAG, "loginInUI:code=" + code);
		// On success, loading is hidden, last login type 0 and auto-login are recorded, and the
		// account becomes the default. The host activity is finished before listeners are notified
		// of the result.
		if (code == 0) {
			UiUtil.dissmissLoading(context);
			EGLoginMgr.getInstance().setLastLoginType(0);
			EGLoginMgr.getInstance().setAutoLogin(true);
			if (item_login != null)
				AccountMgr.getInstance().addDefault(item_login);
			item_login = null;
			context.finish();
			EGLoginMgr.getInstance().notifyLoginDone(code, egUserInfo);
		} else if (code == 2022) {// 重新发起登录
			EGLoginMgr.getInstance().setLastLoginType(0);
			NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, mLoginCallback);
		} else { // 登录失败
			EGLoginMgr.getInstance().setAutoLogin(false);
			UiUtil.dissmissLoading(context);
			AccountMgr.Account itemAccount = AccountMgr.getInstance().getDefault();

			// The saved password is dropped only when the failed account is the current default.
			// The input is cleared through runOnUiThread.
			if (code == 2007) {// 清除保存的密码
				if (itemAccount != null && item_login != null && item_login.account.equals(itemAccount.account)) {
					AccountMgr.getInstance().delDefaultPwd();
				}
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						account_pwd.setText(null);
					}
				});
			}
			UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Listeners are wired before the parent's onActivityCreated runs; the back image is
		// applied after it.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
		setBackImage(backBtn);
	}

	/**
	 * Order matters: setting the username fires the TextWatcher, which clears the password and the
	 * tag, so both are written again afterward. The tag keeps the Account for loginOperator's
	 * placeholder path.
	 */
	private void initLoginInput() {
		AccountMgr.Account itemAccount = AccountMgr.getInstance().getDefault();
		if (itemAccount != null && !TextUtils.isEmpty(itemAccount.account)) {
			account_username.setText(itemAccount.account);
			if (!TextUtils.isEmpty(itemAccount.new_pwd)) {
				account_pwd.setText("********");
			} else {
				account_pwd.setText(null);
			}
			account_username.setTag(itemAccount);
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back from another dialog page refreshes the inputs.
		initLoginInput();
		super.onResume();
	}

	private void initListeners() {
		EGUtil.log(TAG, TAG + "--------->initListeners");
		// Auto-login is turned off as soon as this page's listeners are installed.
		EGLoginMgr.getInstance().setAutoLogin(false);

		fastLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- fastLogin");
				loginType = "fast";
				loginType();
			}
		});
		fbLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- facebookLogin");
				loginType = "fb";
				loginType();
			}
		});
		gpLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginType = "gp";
				loginType();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
			}
		});

		forgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "----> forget password btn");
				NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
			}
		});

		egLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickLimit drops taps that come within one second of the last accepted tap.
				if (!clickLimit()) {
					EGUtil.log(TAG, "eg login");
					loginOperator();
				}
			}
		});

		// Any edit to the name clears the password and the saved Account, so a stored hash is
		// never sent under a different name.
		account_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				account_pwd.setText("");
				account_username.setTag(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		popList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new list and popup are built on each tap over AccountMgr's mAccounts list
				// object itself, so removals in the adapter change that list.
				ListView lv = new ListView(context);
				lv.setBackgroundResource(RUtils.getDrawId(context, "eg_new_account_list_unselected"));
				lv.setVerticalScrollBarEnabled(false);
				AccountAdapter adapter = new AccountAdapter(AccountMgr.getInstance().mAccounts);
				lv.setAdapter(adapter);
				// The popup is as wide as list_ll and 3.5 rows tall, e.g. a 100 px row gives 350
				// px.
				popupWindow = new PopupWindow(lv, list_ll.getWidth(), (int) (list_ll.getHeight() * 3.5));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(list_ll, 0, 0);
			}
		});
	}

	// 该方法防止用户快速点击，两次点击之间间隔过小
	private boolean clickLimit() {
		// Returns true within 1000 ms of the last accepted click; rejected clicks don't move
		// lastClick. With clicks at 0, 800 and 1500 ms, the second is dropped and the third is
		// accepted (1500 − 0 > 1000). Because lastClick starts at 0, the first click is always
		// accepted.
		boolean limit;
		long time = System.currentTimeMillis();
		if (time - lastClick <= 1000) {
			limit = true;
		} else {
			lastClick = System.currentTimeMillis();
			limit = false;
		}
		return limit;

	}

	// ----------------------------------------------AccountAdapter--------------------------------------------
	class AccountAdapter extends BaseAdapter {
		/**
		 * The same list object the caller passed in; rows are removed from it directly.
		 */
		private List<AccountMgr.Account> listDatas;

		public AccountAdapter(List<AccountMgr.Account> listDatas) {
			this.listDatas = listDatas;
		}

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public AccountMgr.Account getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and carry a ViewHolder in their tag; recycled rows reuse
			// it.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_login_list_app_item"), null);
				LinearLayout ll = (LinearLayout) view
						.findViewById(RUtils.getViewId(context, "eg_new_login_list_account_ll"));
				// Each row gets the size of the input row list_ll.
				ll.setLayoutParams(new LinearLayout.LayoutParams(list_ll.getWidth(), list_ll.getHeight()));
				holder.accountTV = (TextView) view
						.findViewById(RUtils.getViewId(context, "eg_new_login_list_account_tv"));
				holder.closeBtn = (RelativeLayout) view
						.findViewById(RUtils.getViewId(context, "eg_new_login_list_close_ib"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final AccountMgr.Account item = getItem(position);
			holder.accountTV.setText(item.account);
			holder.accountTV.setTag(item);
			holder.accountTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like initLoginInput, the name is set first, because the TextWatcher clears
					// the password and the tag; both are then written again.
					account_username.setText(item.account);
					account_username.setTag(item);
					if (!TextUtils.isEmpty(item.new_pwd)) {
						account_pwd.setText("********");
					} else {
						account_pwd.setText(null);
					}
					// Makes the chosen entry the default account before closing the popup.
					AccountMgr.getInstance().setDefault(position);
					popupWindow.dismiss();
				}
			});
			holder.closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time, rebinds the rows and closes
					// the popup once the list is empty.
					listDatas.remove(position);
					notifyDataSetChanged();
					if (listDatas.size() == 0) {
						popupWindow.dismiss();
					}
				}

			});
			return view;
		}

		class ViewHolder {
			TextView accountTV;
			RelativeLayout closeBtn;
		}
	}

	// -----------------------------------------------------头部布局切换---------------------------------
	/**
	 * 监听头部左右按钮
	 */
	@SuppressLint("NewApi")
	private void changeHeaderListeners() {
		// Two header tabs: each one swaps the selected drawable and text colour between the tabs,
		// then switches the dialog to the "Login" or "Reg" page.
		LinearLayout left_ll = (LinearLayout) getView("eg_new_fragment_header_left_btn");
		final ImageView left_image = (ImageView) getView("eg_new_fragment_header_left_image");
		final TextView left_tv = (TextView) getView("eg_new_fragment_header_left_tv");
		LinearLayout right_ll = (LinearLayout) getView("eg_new_fragment_header_right_btn");
		final ImageView right_image = (ImageView) getView("eg_new_fragment_header_right_image");
		final TextView right_tv = (TextView) getView("eg_new_fragment_header_right_tv");

		final Drawable drawable_blue = RUtils.getDrawable(context, "eg_new_login_unselected_logo");
		final Drawable drawable_write = RUtils.getDrawable(context, "eg_new_login_selected_logo");
		final int selected = RUtils.getColor(context, "eg_color_title_login_bule");
		final int unSelected = RUtils.getColor(context, "eg_edit_color_title_main_white");
		RUtils.getDrawable(context, "eg_new_login_header_selected");

		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				left_image.setBackground(drawable_write);
				left_tv.setTextColor(selected);

				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);

				NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
			}
		});

		right_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_image.setBackground(drawable_write);
				right_tv.setTextColor(selected);

				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);

				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});
	}

	// ---------------------------------End头部布局登录注册切换----------------------------

}
