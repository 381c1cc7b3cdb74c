/*
 * Makes a visitor bind an EG username and password before an E-point payment. doBanding validates
 * the input and sends the username with the md5 of the password. On success it updates the user
 * from EGSDKImpl in place and switches the dialog to the "BandingSuccess" screen, from which the
 * payment continues. The back button returns to the pay view through EGSDKMgr. Unlike the
 * login-side bind screen, this path sends no result to the game and makes no bind-info request.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 游客E币支付前绑定EG账号
 */
public class PayBandingEGAccountFragment extends BaseFragment {

    /**
     * Set from getActivity in onCreateView and used only for view id lookups; the other calls use
     * the inherited context.
     */
    private Activity mActivity;
    private View view;
    private ImageButton backBtn;
    private EditText et_username;
    private EditText et_pwd;
    private Button eg_new_pay_banding_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_banding_fragment_layout"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        et_username = (EditText) getView("eg_new_pay_banding_username");
        et_pwd = (EditText) getView("eg_new_pay_banding_pwd");
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());
        eg_new_pay_banding_btn = (Button) getView("eg_new_pay_banding_btn");
        return view;
    }

    private View getView(String name) {
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBackImage(backBtn);

        eg_new_pay_banding_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBanding();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(context);
            }
        });
    }

    private void doBanding() {
        final String username = et_username.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        // A non-null result is the message to show, and it stops the request before loading is
        // shown.
        String inputValidErr = EGUtil.checkRegisterPwd(context, username, pwd);
        if (inputValidErr != null) {
            UiUtil.showToast(context, inputValidErr);
            return;
        }
        UiUtil.showLoading(context);
        NetWorkMgr.getInstance().doBindingRegister(username, EGUtil.md5(pwd), new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                // The loading indicator is closed first, for both success and failure.
                UiUtil.dissmissLoading(context);
                if (code == 0) {
                    // The record updated here is the one from EGSDKImpl.getUserInfo, the same one
                    // h5WebUrl reads for payment URLs.
                    EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                    userInfo.account = username;
                    userInfo.accountBound = true;
                    // The fragment switch is posted to the UI thread, as the other bind callbacks
                    // do for their screen changes.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NewMainDialogActivity.getInstance().createFragmentForDialog("BandingSuccess");
                        }
                    });
                } else {
                    // On failure the screen stays open for another try.
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                }
            }
        });
    }
}
