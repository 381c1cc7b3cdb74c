/*
 * Lists every payment channel left in EGPayMgr.paylist with its name, a downloaded icon and a
 * discount badge, and starts a PayPalPay payment for the tapped row. The adapter and the click
 * handler both index the same shared list, so a row position maps directly to its entry. When the
 * list is missing or empty, or mPayInfo flags it "not", the pending payment is reported as
 * EG_CODE_FAIL and the activity closes. The back button returns to the fragment named
 * "paythirdone".
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.PayPal.PayPalPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.ArrayList;

public class PayThirdAllPayFragment extends BaseFragment {

    private ImageButton backBtn;
    private Activity mActivity;
    private View view;
    private ListView eg_lv_list_all_third_pay;
    private static String TAG = "PayChoosePaymentFragment";
    /**
     * Holds the same list object as EGPayMgr.paylist, not a copy, so entries removed by the
     * choose-payment screen are absent here too.
     */
    ArrayList<ThirdPayTypeName> list ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = View
                .inflate(
                        context,
                        RUtils.getLayoutId(context,
                                "eg_new_pay_all_third_fragment_layout"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_lv_list_all_third_pay = (ListView) getView("eg_lv_list_all_third_pay");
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

        list = EGPayMgr.getInstance().paylist;

        if (EGPayMgr.getInstance().mPayInfo.get("payliststr") != null &&
                !EGPayMgr.getInstance().mPayInfo.get("payliststr").equals("not")
                && list != null
                && list.size() != 0) {

            eg_lv_list_all_third_pay.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // Row count follows the current size of the shared list.
                    return list.size();
                }

                @Override
                public Object getItem(int position) {
                    // The click handler reads paylist by position instead of calling getItem,
                    // which returns null.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A new row is inflated on every call and convertView is ignored, so each bind
                    // also starts a fresh icon download.
                    View view = View.inflate(context, RUtils.getLayoutId(context,"eg_new_item_pay_type"), null);
                    final ImageView eg_new_imgbtn_paytype = (ImageView)view.findViewById(RUtils.getViewId(context,"eg_new_imgbtn_paytype"));
                    final ImageView eg_new_imgbtn_paytype_sale = (ImageView)view.findViewById(RUtils.getViewId(context,"eg_new_imgbtn_paytype_sale"));
                    TextView eg_new_btn_one_pay = (TextView)view.findViewById(RUtils.getViewId(context,"eg_new_btn_one_pay"));
                    TextView eg_new_sale = (TextView)view.findViewById(RUtils.getViewId(context,"eg_new_sale"));

                    ThirdPayTypeName thirdpayType = list.get(position);
                    // A sale factor of exactly 1.0 means no discount and hides the badge; any
                    // other value shows the off-percentage.
                    if (thirdpayType.getSale() == 1.0) {
                        eg_new_sale.setVisibility(View.INVISIBLE);
                        eg_new_imgbtn_paytype_sale.setVisibility(View.INVISIBLE);
                    } else {
                        eg_new_sale.setVisibility(View.VISIBLE);
                        eg_new_imgbtn_paytype_sale.setVisibility(View.VISIBLE);
                        // Example: sale 0.85 gives salenow 85 and the label "15% OFF"; rounding
                        // turns 0.29 * 100, which is slightly below 29 in double arithmetic, into
                        // 29 rather than 28.
                        int salenow = (int)Math.round(thirdpayType.getSale() * 100);
                        eg_new_sale.setText((100-salenow) + "% OFF");
                    }

                    NetWorkMgr.getInstance().dogetImageforUrl(thirdpayType.icon, new NetWorkMgr.EGImageCallBack() {
                        @Override
                        public void onResult(final Bitmap result) {

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = getActivity();
                                    // The download can complete after the fragment is detached, so
                                    // the icon is set only while the fragment is still added.
                                    if (PayThirdAllPayFragment.this.isAdded() && activity != null ) {
                                        eg_new_imgbtn_paytype.setBackground(new BitmapDrawable(getResources(), result));
                                    }
                                }
                            });

                        }
                    });
                    eg_new_btn_one_pay.setText(thirdpayType.getName());


                    return view;
                }
            });
        } else {
            EGUtil.log("Egsdk","not thirdpay list");
            EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
            context.finish();
        }

    }

    private void initListeners() {

        eg_lv_list_all_third_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes paylist directly, the same list the adapter shows;
                // its paytype id is passed as a string to PayPalPay and the activity is then
                // finished.
                EGUtil.log(TAG,"onItemClick-------------------------");
                // 走paypal 支付
                PayPalPay.getInstance().payforPaypal(String.valueOf(EGPayMgr.getInstance().paylist.get(position).getPaytype_id()));
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the fragment named "paythirdone" in the dialog and does not close
                // the activity.
                NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdone");
            }
        });

    }
}
