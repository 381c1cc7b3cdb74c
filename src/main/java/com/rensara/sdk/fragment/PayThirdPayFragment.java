/*
 * Shows the first entry of the shared third-party pay list as a single pay option: its icon and
 * name, the goods name, and the goods price with that entry's discount applied. The views are
 * looked up by resource name in onCreateView, and onActivityCreated then attaches listeners and
 * fills the views from EGPayMgr's mPayInfo and paylist. If no usable list exists, the payer's
 * callback gets EG_CODE_FAIL and the host activity closes. Tapping the option starts a PayPal
 * payment for the first list entry, and "more" switches the dialog to the full list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.PayPal.PayPalPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.math.BigDecimal;

public class PayThirdPayFragment extends BaseFragment {
    private static String TAG = "PayChoosePaymentFragment";


    private Activity mActivity;
    private ImageButton backBtn;

    private Button eg_new_more_third_pay;

    //点开后显示的第一个
    private ImageButton eg_new_imgbtn_paytype;

    private Button eg_new_pre_price;
    private Button eg_new_pre_price_sale;

    private Button eg_new_pay_third_goodname;

    private TextView eg_new_btn_one_pay;

    private Button eg_new_pre__sale;

    private RelativeLayout eg_new_one_pay;

    private View eg_new_line;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be inflated and assigned before the lookups below, because getView
        // searches only inside it; the layout and every view are resolved by resource name through
        // RUtils.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_third_fragment_layout"), null);
        // mActivity must be set before the getView calls, since getView uses it to resolve view
        // ids.
        mActivity =getActivity();
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_new_imgbtn_paytype=(ImageButton) getView("eg_new_imgbtn_paytype");
        eg_new_more_third_pay=(Button) getView("eg_new_more_third_pay");
        eg_new_pre_price=(Button)  getView("eg_new_pre_price");
        eg_new_pre_price_sale=(Button) getView("eg_new_pre_price_sale");
        eg_new_pay_third_goodname=(Button) getView("eg_new_pay_third_goodname");
        eg_new_btn_one_pay=(TextView) getView("eg_new_btn_one_pay");
        eg_new_pre__sale=(Button) getView("eg_new_pre__sale");
        eg_new_one_pay=(RelativeLayout) getView("eg_new_one_pay");
        eg_new_line= getView("eg_new_line");
        return view;
    }

    //根据名称获取view
    private View getView(String name){
        // Turns the resource name into an id at run time and searches only this fragment's root
        // view.
        return view.findViewById(RUtils.getViewId(mActivity, name));
    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are attached before initviews runs, and initviews may finish the host activity
        // when there is nothing to show.
        super.onActivityCreated(savedInstanceState);
        initListeners();
        initviews();
    }
    private void initviews(){
        // Proceeds only when payliststr is present and not "not", and the shared paylist holds at
        // least one entry; the first entry drives every value shown.
        if(EGPayMgr.getInstance().mPayInfo.get("payliststr") !=null &&
                !EGPayMgr.getInstance().mPayInfo.get("payliststr").equals("not") && EGPayMgr.getInstance().paylist !=null && EGPayMgr.getInstance().paylist.size() !=0){
            String pre_goods_price=EGPayMgr.getInstance().mPayInfo.get("pre_goods_price");
            final ThirdPayTypeName one=EGPayMgr.getInstance().paylist.get(0);

            // A sale factor of 1 means full price, so the original price, the percent label and
            // the line are hidden and only one price is shown.
            if(one.getSale()==1){
                //商品为无折扣商品
                eg_new_pre_price.setVisibility(View.INVISIBLE);
                eg_new_pre__sale.setVisibility(View.INVISIBLE);
                eg_new_line.setVisibility(View.INVISIBLE);
                eg_new_pre_price_sale.setText("$"+pre_goods_price);
            }else{
                BigDecimal price=new BigDecimal(pre_goods_price);
                BigDecimal sale=BigDecimal.valueOf(one.getSale());
                // The discounted price is truncated, not rounded, to two decimals: "9.99" × 0.8 =
                // 7.992 gives "7.99".
                String now_price=price.multiply(sale).setScale(2, BigDecimal.ROUND_DOWN).toString();
                // Converts the factor to the percent paid: 0.8 gives 80, so the label reads "(20%
                // OFF )".
                int salenow=(int)Math.round(one.getSale()*100);
                eg_new_pre_price.setVisibility(View.VISIBLE);
                eg_new_pre__sale.setVisibility(View.VISIBLE);
                eg_new_line.setVisibility(View.VISIBLE);
                eg_new_pre__sale.setText("("+(100-salenow)+"% OFF )");
                eg_new_pre_price.setText("$"+pre_goods_price);
                eg_new_pre_price_sale.setText("$"+now_price);
            }
            eg_new_pay_third_goodname.setText(EGPayMgr.getInstance().mPayInfo.get("pre_goods_name"));
            // The icon loads asynchronously, and its callback moves to the UI thread to set the
            // image.
            NetWorkMgr.getInstance().dogetImageforUrl(one.icon, new NetWorkMgr.EGImageCallBack() {

                @Override
                public void onResult(final Bitmap result) {
                    context.runOnUiThread(new Runnable(){
                        public void run() {
                            Activity activity=getActivity();
                            // The fragment may be detached by the time the image arrives;
                            // getResources needs it attached, so the update is skipped otherwise.
                            if (isAdded() && activity != null) {
                                eg_new_imgbtn_paytype.setBackground(new BitmapDrawable(getResources(), result));
                            }

                        }
                    });
                }
            });
            eg_new_btn_one_pay.setText(one.getName());
            // isContainsId returns an index or -1. The second lookup runs after the first removal,
            // so its index already matches the shortened shared list.
            final int indexgooglepay= EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 1);
            if(indexgooglepay != -1){
                EGPayMgr.getInstance().paylist.remove(indexgooglepay);
            }
            final int indexegpay=EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 110);
            if(indexegpay !=-1){
                EGPayMgr.getInstance().paylist.remove(indexegpay);
            }
        }else{
            // With no list, the payer is told the payment failed and the dialog closes.
            EGUtil.log("Egsdk","not thirdpay list");
            EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
            context.finish();
        }

    }


    private void initListeners(){
        eg_new_more_third_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this view in the dialog with the fragment for the full third-party
                // list.
                NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdAll");
            }
        });

        eg_new_one_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays through PayPal with the first list entry's paytype id as a string, then
                // closes the dialog.
                PayPalPay.getInstance().payforPaypal(EGPayMgr.getInstance().paylist.get(0).getPaytype_id()+"");
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Back closes the whole dialog activity and does not return to an earlier
                    // page.
                    context.finish();
            }
        });
    }

}
