/*
 * Base class for the SDK's login, binding and pay dialog fragments. It keeps the host Activity
 * from onAttach and provides shared steps for third-party login and for finishing a login. fbLogin
 * and gpLogin record the login type, show loading, close the host and then start the login, so the
 * result arrives later through EGSDKImpl. notifyFastLoginByFragment and regAccDone both update the
 * remembered login type and end with EGLoginMgr.notifyLoginDone.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

/**
 * 登录/支付界面的基类
 */
public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    protected Activity context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The cast requires the host to be an Activity. Subclasses use this field in onCreateView
        // to inflate and look up views.
        context = (Activity) ctx;
    }

    /**
     * 设置返回按钮的图片
     */
    protected void setBackImage(ImageButton backBtn) {
        if (backBtn != null) {
            backBtn.setImageDrawable(RUtils.getDrawable(context, "eg_new_back_image"));
        }
    }

    // Facebook 登录, 结果经 EGSDKImpl 的登录回调通知
    protected void fbLogin() {
        EGUtil.log(TAG, "fbLogin");
        EGLoginMgr.getInstance().setLastLoginType(2);
        // The loading indicator uses the SDK context rather than this host, which is finished on
        // the next step.
        UiUtil.showLoading(EGSDKImpl.getInstance().getContext());
        context.finish();
        EGSDKImpl.getInstance().loginFastFb();
    }

    // Google 登录, 结果经 EGSDKImpl 的登录回调通知
    protected void gpLogin() {
        EGUtil.log(TAG, "gpLogin");
        EGLoginMgr.getInstance().setLastLoginType(4);
        UiUtil.showLoading(EGSDKImpl.getInstance().getContext());
        context.finish();
        EGSDKImpl.getInstance().loginFastGoogle();
    }

    /**
     * 快速登录完成: 记住登录类型, 关闭登录界面, 通知登录结果
     */
    protected void notifyFastLoginByFragment(int code, EGUserInfo userInfo) {
        if (userInfo != null && userInfo.thirdAccountType != null) {
            // The type string is parsed to an int, so a user whose thirdAccountType is "2" stores
            // the same login type that fbLogin sets.
            EGLoginMgr.getInstance().setLastLoginType(Integer.parseInt(userInfo.thirdAccountType));
        }
        finishScreen();
        EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
    }

    /**
     * 注册并登录成功: 保存为默认账号, 通知登录结果
     */
    protected void regAccDone(String account, String pwd, int code, EGUserInfo userInfo) {
        AccountMgr.Account item = new AccountMgr.Account();
        item.account = account;
        // Two digests are stored: md5 of the password alone, and md5 of the password followed by
        // the account. For example, password "abc" with account "tom" is hashed as "abctom".
        item.new_pwd = EGUtil.md5(pwd);
        item.old_pwd = EGUtil.md5(pwd + account);
        // Type "0" and login type 0 match the "0" key that LoginBandAllFragment uses for EG
        // accounts.
        item.type = "0";
        AccountMgr.getInstance().addDefault(item);
        EGLoginMgr.getInstance().setLastLoginType(0);
        // Unlike notifyFastLoginByFragment, this does not finish the host, so the caller decides
        // what happens to the screen.
        EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
    }

    // 在UI线程关闭界面 (网络回调在后台线程)
    private void finishScreen() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.finish();
            }
        });
    }
}
