/*
 * Lets the logged-in user attach an EG username and password. doBind validates the input and sends
 * the username with the md5 of the password. On success, the callback updates the shared user
 * record and hands off to LoginBandAllFragment.bindDone. The isGameBind and isGameBindEG flags in
 * EGLoginMgr decide where the back button goes, and whether the result is reported to the game or
 * the dialog just returns to the previous screen.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 游客绑定EG账号
 */
public class LoginBandingEGAccountFragment extends BaseFragment {

    private static final String TAG = "LoginBandingEGAccountFragment";

    private View view;
    private EditText et_username;
    private EditText et_pwd;
    private Button bind_btn;
    private ImageButton mBackBtn;

    /**
     * Saved by doBind so that the callback, which runs later, can copy the submitted name into the
     * user record.
     */
    private String username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_bind_account_fragment_layout"), null);
        et_username = (EditText) getView("eg_bind_acc_et_username");
        et_pwd = (EditText) getView("eg_bind_acc_et_pwd");
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());
        bind_btn = (Button) getView("eg_bind_acc_btn_bind");
        mBackBtn = (ImageButton) getView("eg_bind_acc_back_btn");
        return view;
    }

    private View getView(String name) {
        return view.findViewById(RUtils.getViewId(context, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listeners are attached to views found in onCreateView, before the superclass step
        // and the back icon are set.
        initListeners();
        super.onActivityCreated(savedInstanceState);
        setBackImage(mBackBtn);
    }

    private void initListeners() {
        bind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBind();
            }
        });
        // 从邮箱绑定进入时关闭界面, 否则返回上一页
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isGameBindEG is checked. When it is set, back clears both flags and closes
                // the host; otherwise the dialog goes back to the previous screen.
                if (EGLoginMgr.getInstance().isGameBindEG) {
                    EGLoginMgr.getInstance().isGameBind = false;
                    EGLoginMgr.getInstance().isGameBindEG = false;
                    context.finish();
                } else {
                    NewMainDialogActivity.getInstance().goBack();
                }
            }
        });
    }

    private void doBind() {
        username = et_username.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        // checkRegisterPwd returns null when the input passes, or otherwise the message to show;
        // in that case no request is sent.
        String inputValidErr = EGUtil.checkRegisterPwd(context, username, pwd);
        if (inputValidErr != null) {
            UiUtil.showToast(context, inputValidErr);
        } else {
            UiUtil.showLoading(context);
            // The password is sent as its md5 digest, the same form regAccDone stores as new_pwd.
            NetWorkMgr.getInstance().doBindingRegister(username, EGUtil.md5(pwd), bindCallback);
        }
    }

    // 绑定回调 (后台线程)
    private NetWorkMgr.EGNetCallBack bindCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            EGUtil.log(TAG, "bind account result:" + code);
            if (code == 0) {
                EGUserInfo userInfo = EGLoginMgr.getInstance().mUserInfo;
                // The record is changed in place, so anything holding the same EGUserInfo sees the
                // new account and bound flag at once.
                if (userInfo != null) {
                    userInfo.account = username;
                    userInfo.accountBound = true;
                }
                boolean gameAsked = EGLoginMgr.getInstance().isGameBind || EGLoginMgr.getInstance().isGameBindEG;
                // When the game did not ask for this bind, a success toast is shown and the dialog
                // returns to the previous screen.
                LoginBandAllFragment.bindDone(context, EGSDK.EG_CODE_SUCCESS, gameAsked, new Runnable() {
                    @Override
                    public void run() {
                        NewMainDialogActivity.getInstance().goBack();
                    }
                });
            } else {
                // On failure the loading indicator is closed and the screen stays open so the
                // input can be corrected.
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };
}
