/*
 * Requests a password reset by sending an account name and its email to the server. Both fields
 * are trimmed and must be non-empty before the request is sent. The callback closes loading and
 * shows either the sent notice or the message for the error code, leaving the screen open in both
 * cases. The back button opens the login screen by name instead of calling goBack.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 忘记密码: 通过账号和邮箱重置密码
 */
public class LoginFindPwdByEmailFragment extends BaseFragment {
    private static final String TAG = "LoginFindPwdByEmailFragment";

    private View view;
    private EditText et_account;
    private EditText et_email;
    private Button submitBtn;
    private ImageButton mBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_find_pwd_email_fragment_layout"), null);
        et_account = (EditText) getView("eg_find_pwd_et_account");
        et_email = (EditText) getView("eg_find_pwd_et_email");
        submitBtn = (Button) getView("eg_find_pwd_btn_submit");
        mBackBtn = (ImageButton) getView("eg_find_pwd_back_btn");
        return view;
    }

    private View getView(String name) {
        return view.findViewById(RUtils.getViewId(context, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initListeners();
        super.onActivityCreated(savedInstanceState);
        setBackImage(mBackBtn);
    }

    private void initListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the bind screens, this navigates by opening the "Login" screen through
                // createFragmentForDialog rather than goBack.
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFindPwd();
            }
        });
    }

    private void doFindPwd() {
        String account = et_account.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        // The values were trimmed first, so whitespace-only input counts as empty; for example, "
        // " becomes "".
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(email)) {
            UiUtil.showToast(context, RUtils.getString(context, "eg_string_input_empty"));
            return;
        }
        // Loading is shown only after validation passes, so the empty-input toast never leaves an
        // indicator on screen.
        UiUtil.showLoading(context);
        NetWorkMgr.getInstance().doChgPwdByEmail(account, email, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                EGUtil.log(TAG, "doChgPwdByEmail code=" + code);
                UiUtil.dissmissLoading(context);
                // Code 0 shows the sent notice; any other code shows its StateCodeUtil message.
                // The screen stays open either way, so the user can retry or go back.
                if (code == 0) {
                    UiUtil.showToast(context, RUtils.getString(context, "eg_string_find_pwd_email_sent"));
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                }
            }
        });
    }
}
