/*
 * Shows the registration form inside the SDK dialog: on submit it checks the entered username and
 * password, requires the agree checkbox, sends the hashed password to the server and, if
 * registration succeeds, logs in with the same credentials and closes the host activity.
 * onCreateView must run first, since it inflates the layout and looks up every widget that
 * initListeners and changeHeaderListeners later wire up. The username and hashed password are kept
 * in fields between doReg and the asynchronous callbacks, which read them back for the follow-up
 * login. The header tabs and the back button navigate by asking NewMainDialogActivity to swap in
 * another fragment by name.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 注册
 */
@SuppressLint("DefaultLocale")
public class LoginRegNewFragment extends BaseFragment {

    private Button reg_btn;
    /**
     * Host activity captured in onCreateView; getView uses it to resolve view ids by name.
     */
    private Activity mActivity;

    private View view;
    private EditText et_username;
    private EditText et_pwd;
    private ImageButton mBackBtn;

    /**
     * Clickable area that toggles whether the password is shown; eg_new_image_eye_now is the icon
     * inside it that reflects the current state.
     */
    private RelativeLayout eg_new_image_eye;
    private ImageView eg_new_image_eye_now;
    
    private static final String TAG = "LoginRegNewFragment";

    /**
     * Opens the disclaimers screen; reg_image next to it is the agree checkbox, whose state lives
     * in its view tag as "yes" or "no".
     */
    private Button reg_service;
    private ImageButton reg_image;


    /**
     * Written by doReg and read by regNetCallback, because the follow-up login after a successful
     * registration needs the same username and digest; a second submit before the server answers
     * replaces them.
     */
    private String md5Pwd;
    private String username;
    private String pwd;

    /**
     * True while the password is masked; each tap on the eye area flips it together with the
     * transformation method and the icon.
     */
    private boolean isHideFirst = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        // Layout and view ids are looked up by resource name through RUtils instead of generated R
        // constants; every getView call below depends on view being set here.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_reg_fragment_layout"), null);
        reg_btn = (Button) getView("eg_reg_btn_register");
        reg_service = (Button) getView("eg_reg_btn_service_text");
        reg_image = (ImageButton) getView("eg_reg_btn_service_image");
        et_username = (EditText) getView("eg_reg_et_input_username");
        et_pwd = (EditText) getView("eg_reg_et_input_pwd");
        // Starts with the password masked, matching isHideFirst = true.
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());
        mBackBtn = (ImageButton) getView("eg_new_reg_back_btn");
        eg_new_image_eye = (RelativeLayout) getView("eg_new_image_eye");
        eg_new_image_eye_now = (ImageView) getView("eg_new_image_eye_now");
        return view;
    }

    /**
     * Finds a child of the inflated layout by its resource name; the result is whatever
     * findViewById returns for that id.
     */
    private View getView(String name) {
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are attached before super runs and before the back image is set; both helpers
        // rely on the views found in onCreateView.
        initListeners();
        changeHeaderListeners();
        super.onActivityCreated(savedInstanceState);
        setBackImage(mBackBtn);
    }

    @SuppressLint("NewApi")
    private void initListeners() {

        // Turns auto-login off as soon as the form is wired, and doReg repeats it before each
        // submit.
        EGLoginMgr.getInstance().setAutoLogin(false);
        final Drawable selected = RUtils.getDrawable(context,"eg_new_reg_fuwu_selected_gb");
        final Drawable unselected = RUtils.getDrawable(context,"eg_new_reg_fuwu_unselected_gb");
        reg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is the view tag: "yes" switches to "no" with the unselected
                // background, and any other value, including a tag that was never set, switches to
                // "yes" with the selected one.
                String tag = (String) reg_image.getTag();
                if ("yes".equals(tag)) {
                    reg_image.setTag("no");
                    reg_image.setBackground(unselected);
                } else {
                    reg_image.setTag("yes");
                    reg_image.setBackground(selected);
                }
            }
        });
        
        reg_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "----> open DisclaimersNewActivity.class");
                Intent intent = new Intent(context, DisclaimersNewActivity.class);
                context.startActivity(intent);
            }
        });
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReg();
            }
        });
        // 返回监听
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back shows the fragment registered under "Loginentry" instead of popping a back
                // stack.
                NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
            }
        });
        
        // 显示/隐藏密码
        eg_new_image_eye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isHideFirst) {
                    eg_new_image_eye_now.setBackground(RUtils.getDrawable(context,"eg_new_eye_open"));
                    
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isHideFirst = false;
                } else {
                    eg_new_image_eye_now.setBackground(RUtils.getDrawable(context,"eg_new_eye_close"));
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isHideFirst = true;
                }
                // Places the cursor after the last character once the transformation changes, e.g.
                // selection 8 for an 8-character password, so typing continues at the end.
                int index = et_pwd.getText().toString().length();
                et_pwd.setSelection(index);
            }
        });
    }

    // 注册
    private void doReg() {
        EGLoginMgr.getInstance().setAutoLogin(false);
        // Both fields are trimmed, so leading or trailing spaces in the password are dropped
        // before validation and hashing.
        username = et_username.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        // checkRegisterPwd returns a message to show when the input is rejected and null when it
        // passes; only null moves on to the checkbox test.
        String inputValidErr = EGUtil.checkRegisterPwd(context, username, pwd);
        if (inputValidErr != null) {
            UiUtil.showToast(context, inputValidErr);
        } else {
            String tag = (String) reg_image.getTag();
            // Only an explicit "no" blocks registration; a tag that is still null or "yes" lets it
            // go ahead.
            if ("no".equals(tag)) {
                UiUtil.showToast(context, RUtils.getString(context,
                        "eg_string_user_reg_not_checked_hint"));
            } else {
                // The loading indicator stays up across both the register and the follow-up login
                // request; it is dismissed only in the callbacks.
                UiUtil.showLoading(context);
                // 进行注册处理
                md5Pwd = EGUtil.md5(pwd);
                // The server receives the digest from EGUtil.md5, not the plain password; the
                // outcome arrives in regNetCallback.
                NetWorkMgr.getInstance().doRegister(username, md5Pwd, regNetCallback);
            }
        }
    }

    // 注册回调函数
    private NetWorkMgr.EGNetCallBack regNetCallback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            // Code 0 means the account was created, and the stored username and digest are reused
            // to log in; any other code ends in a toast with the text StateCodeUtil maps to it.
            if (code == 0) {
                // 注册成功进行登陆操作
                NetWorkMgr.getInstance().doLogin(username, md5Pwd,
                        new EGCallback.LoginCallback() {

                            @Override
                            public void onLoginResult(int code, EGUserInfo userInfo) {
                                UiUtil.dissmissLoading(context);
                                if (code != 0) {
                                    UiUtil.showToast(context,
                                            StateCodeUtil.getStringByCode(
                                                    context, code));
                                } else {
                                    // 登录成功
                                    context.finish();
                                    // On login success the host activity is finished first, then
                                    // regAccDone is given the plain password rather than the
                                    // digest, the login code 0 and the returned user info.
                                    regAccDone(username, pwd, code,
                                            userInfo);
                                }
                            }
                        });
            } else {
                // Registration failed: dismiss the loading shown in doReg and show the message for
                // the server code.
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context,
                        StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    @SuppressLint("NewApi")
	private void changeHeaderListeners( ) {
        // The header holds two tabs, left for login and right for register; each has a clickable
        // container, an icon and a label.
        LinearLayout left_ll = (LinearLayout) getView("eg_new_fragment_header_left_btn");
        final ImageView left_image = (ImageView) getView("eg_new_fragment_header_left_image");
        final TextView left_tv = (TextView) getView("eg_new_fragment_header_left_tv");

        LinearLayout right_ll = (LinearLayout) getView("eg_new_fragment_header_right_btn");
        final ImageView right_image = (ImageView) getView("eg_new_fragment_header_right_image");
        final TextView right_tv = (TextView) getView("eg_new_fragment_header_right_tv");
        // drawable_write is applied to the active tab icon and drawable_blue to the inactive one;
        // selected and unSelected are the matching label colors.
        final Drawable drawable_blue = RUtils.getDrawable(context, "eg_new_login_unselected_logo");
        final Drawable drawable_write = RUtils.getDrawable(context, "eg_new_login_selected_logo");
        final int selected = RUtils.getColor(context, "eg_color_title_login_bule");

        final int unSelected = RUtils.getColor(context, "eg_edit_color_title_main_white");
        // 选中的背景
        final Drawable drawableHeaderSelectedBg = RUtils.getDrawable(context, "eg_new_login_header_selected");
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 切换成登陆
                left_image.setBackground(drawable_write);
                left_tv.setTextColor(selected);
                right_image.setBackground(drawable_blue);
                right_tv.setTextColor(unSelected);
                // Tapping a tab repaints both tabs first, then asks the dialog for the fragment
                // named "Login".
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
            }
        });
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                right_image.setBackground(drawable_write);
                right_tv.setTextColor(selected);
                left_image.setBackground(drawable_blue);
                left_tv.setTextColor(unSelected);
                // Repaints the register tab as active and asks the dialog for the fragment named
                // "Reg".
                NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
            }
        });

        // Initial state marks the right, register tab as active, matching the registration form
        // this fragment shows.
        right_image.setBackground(drawable_write);
        right_tv.setTextColor(selected);
        left_image.setBackground(drawable_blue);
        left_tv.setTextColor(unSelected);
    }
}
