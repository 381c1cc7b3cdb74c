/*
 * Gives a visitor who has just logged in the choice to bind an account now or later. Both buttons
 * complete the pending login with success for the user held in EGLoginMgr. "Later" does this
 * through notifyFastLoginByFragment, which also closes the host. "Bind" reports the login directly
 * and then switches the dialog to the bind overview screen.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.RUtils;

/**
 * 游客登录后的绑定提示
 */
public class LoginBandTipsFragment extends BaseFragment {

    private View view;
    private Button bindBtn;
    private Button laterBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_bind_tips_fragment_layout"), null);
        bindBtn = (Button) view.findViewById(RUtils.getViewId(context, "eg_bind_tips_btn_bind"));
        laterBtn = (Button) view.findViewById(RUtils.getViewId(context, "eg_bind_tips_btn_later"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 游客登录先完成, 再去绑定; 绑定不是游戏发起的, 结果不回调给游戏的绑定接口
                EGLoginMgr.getInstance().isGameBind = false;
                EGLoginMgr.getInstance().isGameBindEG = false;
                // Login type 1 is recorded here, while the "later" path takes the type from the
                // user's thirdAccountType instead.
                EGLoginMgr.getInstance().setLastLoginType(1);
                EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_SUCCESS, EGLoginMgr.getInstance().mUserInfo);
                // The host is not finished on this path, so the bind overview opens in the same
                // dialog.
                NewMainDialogActivity.getInstance().createFragmentForDialog("BindAll");
            }
        });
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFastLoginByFragment(EGSDK.EG_CODE_SUCCESS, EGLoginMgr.getInstance().mUserInfo);
            }
        });
    }
}
