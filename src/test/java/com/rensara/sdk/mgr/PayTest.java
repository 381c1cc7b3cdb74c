/*
 * Exercises the pay flows end to end against the test server. Each test first sets fixture fields
 * on Harness.server (pay mode, role level, pay list, EG point prices, starting balance). start()
 * then launches the shell, waits for its config and logs in as a guest or a registered user. A
 * purchase is set off with pay() or a page command through Harness.cmd. Activities the SDK starts
 * are opened with Harness.open and driven by clicking views found by resource name. Every pay
 * result lands in the shared results list, which awaitResult checks and clears.
 */
package com.rensara.sdk.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.talmevex.eig.Harness;
import com.talmevex.eig.ShellActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * JSON tail that starts with a comma and closes the object, so "{\"cmd\":\"doPay\"" + PAY
     * forms one complete command object.
     */
    private static final String PAY = ",\"goods_id\":\"g1\",\"goods_name\":\"Gems\",\"role_id\":\"r1\",\"role_level\":\"5\","
            + "\"server_id\":\"s1\",\"ext\":\"desc\"}";
    /**
     * A thread-safe list, so the callback can add a result on any thread while the test thread
     * reads it.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private ShellActivity shell;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Prices goods g1 at 100 EG points for every test; the price-failure test clears this map
        // after start to make the lookup fail.
        Harness.server.egPointPrices.put("g1", 100);
    }

    @After
    public void tearDown() {
        Harness.stop();
    }

    private void start(String thirdPay, boolean guest) {
        Harness.server.thirdPay = thirdPay;
        shell = Harness.startShell();
        // Waits until the shell's saved config holds the requested third-pay mode and a non-empty
        // rolelevel parameter, and until the device id lookup has finished, before any login
        // starts.
        Harness.until(() -> thirdPay.equals(EGPreference.getCfgThirdPay(shell))
                && !EGPreference.getCfgParams(shell, "rolelevel", "").isEmpty() && EGUtil.isGetAdidDone());
        if (guest) {
            NetWorkMgr.getInstance().loginFastDeviceInternal(null);
        } else {
            // The login runs inside the register callback whatever code registration returned, so
            // the account exists before the login is sent.
            NetWorkMgr.getInstance().doRegister("payer1", EGUtil.md5("secret1"), (code, r) ->
                    NetWorkMgr.getInstance().doLogin("payer1", EGUtil.md5("secret1"), null));
        }
        // Every test that calls start begins with a logged-in user.
        Harness.until(() -> EGLoginMgr.getInstance().isLogined());
    }

    private void pay(String roleLevel) {
        Map<String, String> m = new HashMap<>();
        // Each entry is split on "=" into key and value; none of the values contain "=", so index
        // 1 is always the whole value.
        for (String k : new String[]{"goods_id=g1", "goods_name=Gems", "role_id=r1", "server_id=s1", "pay_description=d"}) {
            m.put(k.split("=")[0], k.split("=")[1]);
        }
        // role_level is set separately so tests can pass the level they need, including an empty
        // one.
        m.put("role_level", roleLevel);
        EGSDK.getInstance().pay(m, results::add);
    }

    private static View view(Activity a, String id) {
        return a.findViewById(RUtils.getViewId(a, id));
    }

    private static void click(Activity a, String id) {
        // Waits for the view to exist first, because layouts only appear after the looper has run.
        Harness.until(() -> view(a, id) != null);
        view(a, id).performClick();
    }

    /**
     * Expects exactly one new result equal to code, then clears the list so the next wait sees
     * only later results.
     */
    private void awaitResult(int code) {
        Harness.until(() -> !results.isEmpty());
        assertEquals(Arrays.asList(code), results);
        results.clear();
    }

    private static void awaitToast(String msg) {
        Harness.until(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds one pay-list entry for the server; sale is a price factor, so 0.9 later shows as 10%
     * off.
     */
    private static JSONObject payWay(int id, String name, double sale) throws Exception {
        return new JSONObject().put("paytype_id", id).put("name", name).put("icon", "").put("sale", sale);
    }

    @Test
    public void missingFieldFailsAtOnce() {
        start("no", false);
        Map<String, String> m = new HashMap<>();
        m.put("goods_id", "g1");
        // The first call lacks most fields and the second has an empty role_level; both answer 2
        // before anything is waited on, so the check follows directly.
        EGSDK.getInstance().pay(m, results::add);
        pay("");
        assertEquals(Arrays.asList(2, 2), results);
    }

    @Test
    public void thirdPayYesWithHighRoleOpensChoosePaymentWithTheServerList() throws Exception {
        // The payer's role level 10 is above the server's level 3.
        Harness.server.roleLevel = 3;
        Harness.server.payList.addAll(Arrays.asList(payWay(1, "Google", 1), payWay(110, "EG", 1), payWay(6, "PayPal", 0.9)));
        start("yes", false);
        pay("10");
        NewMainDialogActivity dialog = Harness.open(NewMainDialogActivity.class);
        Harness.until(() -> view(dialog, "eg_new_choose_payment_google_pay_btn") != null);
        assertEquals(View.VISIBLE, view(dialog, "eg_new_choose_payment_google_pay_btn").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "eg_new_choose_payment_egpay_btn").getVisibility());
        // The order request went out, yet no result has arrived and the dialog is still open,
        // waiting for a choice.
        assertTrue(Harness.server.paths.contains("/gamepaysdk/purchase_order/pre_pay_v3"));
        assertTrue(results.isEmpty() && !dialog.isFinishing());
    }

    @Test
    public void guestBindsAnEGAccountThenPaysWithEGPoints() {
        // Guest starts with 500 points against the 100-point price of g1.
        Harness.server.startingEgPoints = 500;
        start("only", true);
        pay("1");
        NewMainDialogActivity binding = Harness.open(NewMainDialogActivity.class);
        ((TextView) view(binding, "eg_new_pay_banding_username")).setText("guest_payer");
        ((TextView) view(binding, "eg_new_pay_banding_pwd")).setText("secret2");
        click(binding, "eg_new_pay_banding_btn");
        click(binding, "eg_new_pay_go_on_btn");
        // After binding and continuing, the guest account counts as bound.
        assertTrue(EGLoginMgr.getInstance().getUserInfo().isBindAcc());

        NewMainDialogActivity pwd = Harness.open(NewMainDialogActivity.class);
        // The balance the server reported is kept in the static NetWorkMgr.egpoint string.
        assertEquals("500", NetWorkMgr.egpoint);
        ((TextView) view(pwd, "eg_new_egpoint_pwd")).setText("wrong1");
        click(pwd, "eg_new_egpoint_pay_btn");
        // A wrong point password shows the 2007 message and produces no pay result.
        awaitToast(StateCodeUtil.getStringByCode(pwd, 2007));
        assertTrue(results.isEmpty());

        ((TextView) view(pwd, "eg_new_egpoint_pwd")).setText("secret2");
        click(pwd, "eg_new_egpoint_pay_btn");
        // The right password completes the payment with 0 and closes the dialog.
        awaitResult(0);
        assertTrue(pwd.isFinishing());
    }

    @Test
    public void shortBalanceOpensTheH5RechargePage() {
        start("only", false);
        pay("1");
        NewMainDialogActivity recharge = Harness.open(NewMainDialogActivity.class);
        click(recharge, "eg_new_egpoint_recharge_btn");
        H5PayActivity h5 = Harness.open(H5PayActivity.class);
        WebView web = (WebView) view(h5, "eg_new_web_view");
        // The recharge page must refuse mixed content; the uid in its URL is not fixed, so only
        // the prefix and the goods suffix are checked.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://platform.paysite.example/h5pay.php?uid="));
        assertTrue(url, url.endsWith("&goods_id=g1&server_id=s1&role_id=r1"));
    }

    @Test
    public void egPointPriceFailureGivesTheServerMessageAndResult2() {
        start("only", false);
        // Clearing prices after start makes only the price lookup at pay time fail, giving result
        // 2 and the 1001 toast.
        Harness.server.egPointPrices.clear();
        pay("1");
        awaitResult(2);
        awaitToast(StateCodeUtil.getStringByCode(shell, 1001));
    }

    @Test
    public void doPayGoesThroughGooglePlayAndTheServerVerifiesThePurchase() {
        start("no", false);
        Harness.cmd(shell, "{\"cmd\":\"doPay\"" + PAY);
        // Without the Play Store package installed, doPay only shows the install tip.
        awaitToast(RUtils.getString(shell, "eg_string_install_gg_tip"));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registering a package named com.android.vending makes the shadow package manager report
        // the store as installed.
        shadowOf(shell.getPackageManager()).installPackage(store);
        Harness.cmd(shell, "{\"cmd\":\"doPay\"" + PAY);
        // Set after the command and before the pay activity opens, so the outcome of that activity
        // reaches results.
        EGPayMgr.getInstance().mPayCallback = results::add;
        PayGooglePayActivity unpaid = Harness.open(PayGooglePayActivity.class);
        // No purchase is queued, so the Google Play activity ends with the cancel code and
        // finishes.
        awaitResult(EGSDK.EG_CODE_CANCEL);
        assertTrue(unpaid.isFinishing());

        // With a purchase queued for the next billing flow, the payment succeeds with 0 and the
        // server is asked to verify it on google_pay.
        BillingClient.deliverNextPurchase();
        Harness.cmd(shell, "{\"cmd\":\"doPay\"" + PAY);
        EGPayMgr.getInstance().mPayCallback = results::add;
        Harness.open(PayGooglePayActivity.class);
        awaitResult(0);
        assertTrue(Harness.server.paths.contains("/gamepaysdk/pay/sdk/google_pay"));
    }

    @Test
    public void doThirdPayOpensThePayPageAndItsResultUrlGivesTheResult() throws Exception {
        Harness.server.payList.addAll(Arrays.asList(payWay(6, "PayPal", 0.9), payWay(7, "Stripe", 1)));
        start("no", false);
        Harness.cmd(shell, "{\"cmd\":\"doThirdPay\"" + PAY);
        EGPayMgr.getInstance().mPayCallback = results::add;
        NewMainDialogActivity third = Harness.open(NewMainDialogActivity.class);
        Harness.until(() -> view(third, "eg_new_btn_one_pay") != null);
        assertEquals("PayPal", ((TextView) view(third, "eg_new_btn_one_pay")).getText().toString());
        assertEquals("(10% OFF )", ((TextView) view(third, "eg_new_pre__sale")).getText().toString());
        // The first entry, PayPal with sale 0.9, is shown alone: 100 × 0.9 gives "$90.00" and 1 −
        // 0.9 gives "10% OFF".
        assertEquals("$90.00", ((TextView) view(third, "eg_new_pre_price_sale")).getText().toString());
        click(third, "eg_new_more_third_pay");
        Harness.until(() -> view(third, "eg_lv_list_all_third_pay") != null);
        // The full list holds both server entries.
        assertEquals(2, ((ListView) view(third, "eg_lv_list_all_third_pay")).getAdapter().getCount());

        click(third, "eg_new_pay_choose_back_img");
        // Going back to the single-option view and paying there uses the first entry, channel 6.
        click(third, "eg_new_one_pay");
        H5PayActivity page = Harness.open(H5PayActivity.class);
        String url = page.getIntent().getStringExtra("pay_url");
        // The page URL carries the full amount 100 and channel 6.
        assertTrue(url, url.startsWith("https://platform.paygate.example/newpay?amount=100&channel=6&"));
        assertTrue(url, url.contains("cpOrderId=ord1&"));
        // A finished load of the success page with status=100 yields 0.
        finishPage(page, "status=100");
        awaitResult(0);

        Intent again = new Intent(shell, H5PayActivity.class).putExtra("pay_type", "6").putExtra("pay_url", url);
        // The page is built directly with the same pay type and URL, since no new activity start
        // is involved; status=101 yields 2.
        finishPage(Robolectric.buildActivity(H5PayActivity.class, again).setup().get(), "status=101");
        awaitResult(2);
    }

    /**
     * Feeds the page's WebViewClient a finished load of the success URL with the given query, then
     * expects the page to close.
     */
    private static void finishPage(H5PayActivity page, String query) {
        WebView web = (WebView) view(page, "eg_new_web_view");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://platform.paysite.example/success.php?" + query);
        assertTrue(page.isFinishing());
    }
}
