/*
 * Lets the user pick a payment channel and uses the shared EGPayMgr pay list to decide which
 * buttons to show. initViews runs after initListeners; it fails the pending payment and closes the
 * activity when there is no usable list, and otherwise looks for entries with ids 1 and 110 and
 * shows the matching Google Pay and EG point buttons. Each matched entry is removed from
 * EGPayMgr.paylist, so later readers of that list, such as the all-channels fragment, see only the
 * remaining channels. Button handlers either start a payment and finish the activity or switch the
 * dialog to another fragment by name.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

public class PayChoosePaymentFragment extends BaseFragment {

    private Button egPay;
    private Button googlePay;
    private Button paypalPay;
    private Button stripePay;
    private Button stripePaywechat;
    private ImageButton backBtn;
    private ImageButton eg_new_imgbtn_paytype;
    private Activity mActivity;
    private View view;
    private LinearLayout eg_new_googlepay;
    private static String TAG = "PayChoosePaymentFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Layout and ids are resolved by name through RUtils; getView below needs view assigned
        // first.
        view = View
                .inflate(
                        context,
                        RUtils.getLayoutId(context,
                                "eg_new_pay_choose_fragment_layout"), null);
        mActivity = getActivity();
        egPay = (Button) getView("eg_new_choose_payment_egpay_btn");
        googlePay = (Button) getView("eg_new_choose_payment_google_pay_btn");
        paypalPay = (Button) getView("eg_new_choose_payment_paypal_btn");
        stripePay = (Button) getView("eg_new_choose_payment_stripe_btn");
        stripePaywechat = (Button) getView("eg_new_choose_payment_stripewechat_btn");
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_new_imgbtn_paytype = (ImageButton) getView("eg_new_imgbtn_paytype");

        eg_new_googlepay = (LinearLayout) getView("eg_new_googlepay");
        return view;
    }

    private View getView(String name) {
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        initListeners();
        initViews();
    }

    private void initViews() {
        // The list is usable only when the "payliststr" entry exists, is not the literal "not",
        // and paylist holds at least one entry; both failure branches report EG_CODE_FAIL to
        // mPayCallback and close the activity.
        if (EGPayMgr.getInstance().mPayInfo.get("payliststr") != null && !EGPayMgr.getInstance().mPayInfo.get("payliststr").equals("not")) {
            
        
        if (EGPayMgr.getInstance().paylist == null || EGPayMgr.getInstance().paylist.size() == 0) {
            EGUtil.log("Egsdk","not thirdpay list");
            EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
            context.finish();
        } else {
            // isContainsId yields the position of the entry with id 1, or -1 when there is none.
            int indexgooglepay = EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 1);

            EGUtil.log("EGSdk", "indexgooglepay-------" + indexgooglepay  );
            if (indexgooglepay == -1 ){
                // The button becomes INVISIBLE and keeps its space, while its container
                // eg_new_googlepay is taken out of the layout with GONE.
                googlePay.setVisibility(View.INVISIBLE);
                eg_new_googlepay.setVisibility(View.GONE);
            } else {
                // The icon is fetched asynchronously; its URL is read here, before the entry is
                // removed below.
                NetWorkMgr.getInstance().dogetImageforUrl(EGPayMgr.getInstance().paylist.get(indexgooglepay).icon, new NetWorkMgr.EGImageCallBack() {
                    @Override
                    public void onResult(final Bitmap result) {

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = getActivity();
                                // The download can finish after the fragment is detached, so the
                                // icon is applied only while the fragment is still added to an
                                // activity.
                                if (PayChoosePaymentFragment.this.isAdded() && activity != null ) {
                                    eg_new_imgbtn_paytype.setBackground(new BitmapDrawable(getResources(), result));
                                }
                            }
                        });

                    }
                });
                googlePay.setVisibility(View.VISIBLE);
                // Removing the entry changes the shared list, so the lookup for id 110 runs on the
                // shortened list and the index it returns is valid for that list.
                EGPayMgr.getInstance().paylist.remove(indexgooglepay);
            }
            int indexegpay = EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 110);
            if (indexegpay == -1 ){
                egPay.setVisibility(View.INVISIBLE);
            } else {
                egPay.setVisibility(View.VISIBLE);
                EGPayMgr.getInstance().paylist.remove(indexegpay);
            }
        }} else {
            EGUtil.log("Egsdk","not thirdpay list");
            EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
            context.finish();
        }

    }

    private void initListeners() {
        
        egPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> eg pay");
                // Starts EG point payment with THIRDPAY_ALL_YES; unlike the Google Pay path, this
                // handler leaves the activity open.
                EGPointPay.payEGPoint(EGPayMgr.THIRDPAY_ALL_YES);
            }
        });

        // paypal 支付通道
        paypalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the fragment registered as "paythirdone" inside the same dialog.
                NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdone");
            }
        });

        // stripe
        stripePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> stripe pay");
                context.finish();
            }
        });

        // stripewechat
        stripePaywechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> stripe pay");
                context.finish();
            }
        });

        // Google Pay 支付
        googlePay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> google pay");
                // Google Pay is started before the activity is finished.
                EGPayMgr.getInstance().payGoogle();
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }
}
