/*
 * Robolectric tests for account binding: setUp resets the Harness, clears the Facebook token,
 * starts the shell and waits for a device login with code 0, so each test begins as a logged-in
 * guest. Tests then press views of NewMainDialogActivity found by resource name and wait on toasts
 * whose texts come from resources or StateCodeUtil, so they follow the app's strings, not fixed
 * wording. The bind helper stores the callback's code and user info in fields; a code of -1 means
 * no callback yet.
 */
package com.rensara.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.talmevex.eig.Harness;
import com.talmevex.eig.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Job 20 (bindingUser) and job 4 (the page's doBindAccount), as a logged-in guest, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    private ShellActivity shell;
    /**
     * -1 marks that the bindingUser callback has not fired; success is checked against the EGSDK
     * constants.
     */
    private final AtomicInteger code = new AtomicInteger(-1);
    private EGSDK.UserInfo info;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        AccessToken.setCurrentAccessToken(null);
        shell = Harness.startShell();
        // The device login is only started once EGUtil.isGetAdidDone reports true.
        Harness.until(EGUtil::isGetAdidDone);
        AtomicInteger login = new AtomicInteger(-1);
        // Only the callback code is kept; the wait below needs 0 exactly.
        NetWorkMgr.getInstance().loginFastDeviceInternal((c, u) -> login.set(c));
        Harness.until(() -> login.get() == 0);
    }

    @After
    public void tearDown() {
        Harness.stop();
    }

    private void bind(String type) {
        code.set(-1);
        // info is written before code, and code is an AtomicInteger, so once a test sees the new
        // code it also sees the new info.
        EGSDK.getInstance().bindingUser(type, (c, u) -> {
            info = u;
            code.set(c);
        });
    }

    /**
     * Waits until a view with that resource name exists, as the screen may not be inflated yet;
     * the cast to T is unchecked, so a wrong view type fails at the caller.
     */
    private static <T> T v(Activity a, String id) {
        Harness.until(() -> a.findViewById(RUtils.getViewId(a, id)) != null);
        return (T) a.findViewById(RUtils.getViewId(a, id));
    }

    private static void click(Activity a, String id) {
        ((TextView) v(a, id)).performClick();
        Harness.until(() -> true);
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) v(a, id)).setText(text);
    }

    private static void toast(String text) {
        // Resetting the recorded toasts afterwards stops a later toast call from matching this
        // same toast again.
        Harness.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static String str(String name) {
        return RUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /**
     * The password is always secret1, so only the name decides how each bind ends.
     */
    private void bindEg(Activity s, String name) {
        type(s, "eg_bind_acc_et_username", name);
        type(s, "eg_bind_acc_et_pwd", "secret1");
        click(s, "eg_bind_acc_btn_bind");
    }

    @Test
    public void bindAccountOpensBindAllWhereAnEgAccountBindsWithCode0() {
        bind("bindAccount");
        NewMainDialogActivity s = Harness.open(NewMainDialogActivity.class);
        // Before any bind the EG row of the bind-all screen shows the not-bound text.
        assertEquals(str("eg_bind_not_bound"), ((TextView) v(s, "eg_bind_all_eg_name")).getText().toString());
        click(s, "eg_bind_all_eg_btn");

        // The name "bad" is refused with the invalid-name toast; the next case gets past that
        // check.
        bindEg(s, "bad");
        toast(str("eg_string_name_invalid"));
        // taken01 is registered straight through NetWorkMgr, so binding that name then shows code
        // 2001's message; after both failures the bind callback still holds -1, so failed attempts
        // are not reported to the caller.
        AtomicInteger reg = new AtomicInteger(-1);
        NetWorkMgr.getInstance().doRegister("taken01", EGUtil.md5("secret1"), (c, r) -> reg.set(c));
        Harness.until(() -> reg.get() == 0);
        bindEg(s, "taken01");
        toast(StateCodeUtil.getStringByCode(s, 2001));
        assertEquals(-1, code.get());

        // A new name ends with EG_CODE_SUCCESS, EG in the bound types, the logged-in account
        // renamed to player01 and the dialog finishing.
        bindEg(s, "player01");
        Harness.until(() -> code.get() == EGSDK.EG_CODE_SUCCESS);
        assertTrue(info.bound_type_list.contains("EG"));
        assertTrue(info.is_account_bound);
        assertEquals("player01", EGLoginMgr.getInstance().mUserInfo.account);
        assertTrue(s.isFinishing());
    }

    @Test
    public void emailNeedsAnEgAccountThenBindsOnceAndReportsCode4() {
        // With no EG account yet, an email bind only shows a toast; the screen opened next takes
        // the EG account form directly, with no bind-all button pressed.
        bind("email");
        toast(str("eg_new_account_binding_email_no_acc"));
        NewMainDialogActivity s = Harness.open(NewMainDialogActivity.class);
        bindEg(s, "player02");
        // This first bind reports EG_CODE_SUCCESS, not the email result code.
        Harness.until(() -> code.get() == EGSDK.EG_CODE_SUCCESS);
        assertTrue(s.isFinishing());

        // The second email bind shows the email form; a malformed address gives code 1001's
        // message and the form stays open for another try.
        bind("email");
        s = Harness.open(NewMainDialogActivity.class);
        type(s, "eg_bind_email_et_email", "not-an-email");
        click(s, "eg_bind_email_btn_bind");
        toast(StateCodeUtil.getStringByCode(s, 1001));
        type(s, "eg_bind_email_et_email", "player02@mail.example");
        click(s, "eg_bind_email_btn_bind");
        Harness.until(() -> code.get() == EGSDK.EG_BIND_EMAIL_SUCESS);
        assertTrue(info.is_email_bound);
        assertTrue(s.isFinishing());

        // After clearing emailBound on the local user info, the next email bind reports
        // EG_BIND_EMAIL_SUCESS with no form filled in.
        EGLoginMgr.getInstance().mUserInfo.emailBound = false;
        bind("email");
        Harness.until(() -> code.get() == EGSDK.EG_BIND_EMAIL_SUCESS);
        assertTrue(info.is_email_bound);
    }

    @Test
    public void facebookBindsThroughTheSignInStandIn() {
        bind("bindAccount");
        NewMainDialogActivity s = Harness.open(NewMainDialogActivity.class);
        // Without a Facebook access token the button gives code 2's message and the dialog stays
        // open; with a token set, the same button binds FB and finishes the dialog.
        click(s, "eg_bind_all_fb_btn");
        toast(StateCodeUtil.getStringByCode(s, 2));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-7", "Fb Player"));
        click(s, "eg_bind_all_fb_btn");
        Harness.until(() -> code.get() == EGSDK.EG_CODE_SUCCESS);
        assertTrue(info.bound_type_list.contains("FB"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void pageDoBindAccountGetsOnBindAccount() {
        // The same bind started as a page command: the result reaches the page as an onBindAccount
        // script with isBindAccount "1", not through a Java callback.
        Harness.cmd(shell, "{\"cmd\":\"doBindAccount\",\"type\":\"bindAccount\"}");
        NewMainDialogActivity s = Harness.open(NewMainDialogActivity.class);
        click(s, "eg_bind_all_eg_btn");
        bindEg(s, "player03");
        // String.valueOf turns a null lastJs into "null", so the wait does not throw before the
        // first script is run.
        Harness.until(() -> String.valueOf(Harness.lastJs(shell)).contains("onBindAccount"));
        assertTrue(Harness.lastJs(shell).contains("\"isBindAccount\":\"1\""));
    }
}
