/*
 * Shows which EG, Facebook and Google accounts are bound and lets the user bind the missing ones.
 * The names come from the BindInfo cached in EGLoginBindMgr. The Facebook and Google buttons start
 * a network bind; on success the callback goes through bindDone, which requests bind info again
 * and then either reports the result to the game and closes, or shows a toast and refreshes this
 * screen. The isGameBind and isGameBindEG flags in EGLoginMgr, shared with the other binding
 * fragments, decide which of the two happens. bindDone is static so that the account and email
 * bind screens can reuse it.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定总界面: 已绑定的账号 (EG "0", Facebook "2", Google "4") 和绑定入口
 */
public class LoginBandAllFragment extends BaseFragment {

    private static final String TAG = "LoginBandAllFragment";

    private View view;
    private ImageButton mBackBtn;
    private TextView egName;
    private TextView fbName;
    private TextView gpName;
    private Button egBind;
    private Button fbBind;
    private Button gpBind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the fragment machinery attaches the returned view to the
        // container.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_bind_all_fragment_layout"), null);
        mBackBtn = (ImageButton) getView("eg_bind_all_back_btn");
        egName = (TextView) getView("eg_bind_all_eg_name");
        fbName = (TextView) getView("eg_bind_all_fb_name");
        gpName = (TextView) getView("eg_bind_all_gp_name");
        egBind = (Button) getView("eg_bind_all_eg_btn");
        fbBind = (Button) getView("eg_bind_all_fb_btn");
        gpBind = (Button) getView("eg_bind_all_gp_btn");
        // Runs only after all six name and button fields are found, since showBound writes to each
        // of them.
        showBindInfo();
        return view;
    }

    /**
     * Resolves a view by resource name inside this fragment's own layout, so it only works after
     * view has been inflated.
     */
    private View getView(String name) {
        return view.findViewById(RUtils.getViewId(context, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listeners are attached to views already found in onCreateView, before the superclass
        // step runs.
        initListeners();
        super.onActivityCreated(savedInstanceState);
        setBackImage(mBackBtn);
    }

    private void initListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags means any bind started afterwards counts as not asked by the
                // game.
                EGLoginMgr.getInstance().isGameBind = false;
                EGLoginMgr.getInstance().isGameBindEG = false;
                context.finish();
            }
        });
        egBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EG-account binding is done on a separate screen opened by name through the
                // dialog host; its success also goes through bindDone.
                NewMainDialogActivity.getInstance().createFragmentForDialog("BindAccount");
            }
        });
        fbBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both third-party binds share thirdBindCallback. On failure it closes the loading
                // indicator itself; on success bindDone closes it.
                UiUtil.showLoading(context);
                NetWorkMgr.getInstance().doBindFb(thirdBindCallback);
            }
        });
        gpBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoading(context);
                NetWorkMgr.getInstance().doBindGp(thirdBindCallback);
            }
        });
    }

    // 显示已绑定的名字, 已绑定的不能再绑定
    private void showBindInfo() {
        BindInfo bindInfo = EGLoginBindMgr.getInstance().mBindInfo;
        // A missing cached BindInfo is treated as nothing bound, so all three buttons stay
        // enabled.
        Map<String, String> map = bindInfo != null ? bindInfo.getBindInfoMap() : new HashMap<String, String>();
        showBound(map.get("0"), egName, egBind);
        showBound(map.get("2"), fbName, fbBind);
        showBound(map.get("4"), gpName, gpBind);
    }

    private void showBound(String name, TextView tv, Button btn) {
        // For example, a map holding only key "2" shows that Facebook name and disables fbBind,
        // while the EG and Google rows show the not-bound string with their buttons enabled.
        tv.setText(name != null ? name : RUtils.getString(context, "eg_bind_not_bound"));
        btn.setEnabled(name == null);
    }

    // Facebook/Google 绑定回调 (后台线程)
    private NetWorkMgr.EGNetCallBack thirdBindCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            EGUtil.log(TAG, "third bind result:" + code);
            if (code == 0) {
                // Either flag means the game asked for this bind, so bindDone reports to the game
                // and closes the screen instead of refreshing it.
                boolean gameAsked = EGLoginMgr.getInstance().isGameBind || EGLoginMgr.getInstance().isGameBindEG;
                bindDone(context, EGSDK.EG_CODE_SUCCESS, gameAsked, new Runnable() {
                    @Override
                    public void run() {
                        // bindDone runs this on the UI thread after its bind-info request returns,
                        // so the names are re-read from EGLoginBindMgr there.
                        showBindInfo();
                    }
                });
            } else {
                // The error code is turned into a user-facing message by StateCodeUtil, and the
                // screen stays open.
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    /**
     * 绑定成功后: 刷新绑定信息; 游戏请求的绑定则回调结果并关闭界面, 否则在UI线程执行 notAsked
     */
    static void bindDone(final Activity context, final int resultCode, final boolean gameAsked,
                         final Runnable notAsked) {
        // Loading is closed and the screen moves on whatever code this request returns; only
        // resultCode, the bind's own result, is passed to the game.
        NetWorkMgr.getInstance().doGetBindInfo(new EGCallback.BindInfoCallback() {
            @Override
            public void onBindInfoResult(int code, BindInfo bindInfo) {
                EGUtil.log(TAG, "bind info after binding:" + code);
                UiUtil.dissmissLoading(context);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // notAsked runs only in the else branch, so a caller that passes gameAsked
                        // true may pass null, as the email screen does.
                        if (gameAsked) {
                            EGLoginMgr.getInstance().isGameBind = false;
                            EGLoginMgr.getInstance().isGameBindEG = false;
                            // The flags are cleared before the game is notified, so the next bind
                            // starts as not asked by the game.
                            EGSDKMgr.getInstance().notifyBindFinalResult(resultCode,
                                    EGLoginMgr.getInstance().mUserInfo);
                            context.finish();
                        } else {
                            UiUtil.showToast(context, RUtils.getString(context, "eg_bind_success"));
                            notAsked.run();
                        }
                    }
                });
            }
        });
    }
}
