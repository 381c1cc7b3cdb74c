/*
 * Binds an email address to the logged-in account. The address is trimmed and sent; on success the
 * shared user record is marked emailBound, and bindDone reports EG_BIND_EMAIL_SUCESS to the game
 * and closes the host. The back button simply closes the host, and a failure keeps the screen open
 * with a toast.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 绑定邮箱 (只由游戏的 bindingUser 打开)
 */
public class LoginBandingEmailFragment extends BaseFragment {

    private static final String TAG = "LoginBandingEmailFragment";

    private View view;
    private EditText et_email;
    private Button bind_btn;
    private ImageButton mBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_bind_email_fragment_layout"), null);
        et_email = (EditText) getView("eg_bind_email_et_email");
        bind_btn = (Button) getView("eg_bind_email_btn_bind");
        mBackBtn = (ImageButton) getView("eg_bind_email_back_btn");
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
        bind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator stays up until either bindDone or the failure branch of
                // bindCallback closes it.
                UiUtil.showLoading(context);
                NetWorkMgr.getInstance().doBindingEmail(et_email.getText().toString().trim(), bindCallback);
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    // 绑定回调 (后台线程)
    private NetWorkMgr.EGNetCallBack bindCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            EGUtil.log(TAG, "bind email result:" + code);
            if (code == 0) {
                EGUserInfo userInfo = EGLoginMgr.getInstance().mUserInfo;
                if (userInfo != null) {
                    // The null check lets the result still reach the game when no user record is
                    // held.
                    userInfo.emailBound = true;
                }
                // gameAsked is passed as true, so bindDone clears the bind flags, notifies the
                // game and finishes the host; the null Runnable is never run.
                LoginBandAllFragment.bindDone(context, EGSDK.EG_BIND_EMAIL_SUCESS, true, null);
            } else {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };
}
