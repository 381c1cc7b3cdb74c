/*
 * Robolectric tests for the login flows, driven both as page commands sent through Harness.cmd and
 * as presses on NewMainDialogActivity views found by resource name. Each test starts from a reset
 * Harness with no Facebook token and no Google account, then checks the script the page last
 * received, how many requests each login path got, the toasts shown, and what AccountMgr and
 * EGPreference saved. waitJs joins the first two checks, so a test moves on only once the page saw
 * the script and the server saw the expected number of requests.
 */
package com.rensara.sdk.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.talmevex.eig.Harness;
import com.talmevex.eig.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** Login screens and EGLoginMgr, driven as the page and the player do, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Part of the script the page gets after a successful login; tests search the last script for
     * it.
     */
    private static final String OK = "\"cmd\":\"onLoginSuccess\"";
    private ShellActivity shell;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setSignedInAccount(null);
        shell = Harness.startShell();
        // Every test begins after EGUtil.isGetAdidDone reports true.
        Harness.until(EGUtil::isGetAdidDone);
    }

    @After
    public void tearDown() {
        Harness.stop();
    }

    /**
     * Waits until the view exists, since the screen or its fragment may not be inflated yet.
     */
    private static View v(Activity a, String id) {
        Harness.until(() -> a.findViewById(RUtils.getViewId(a, id)) != null);
        return a.findViewById(RUtils.getViewId(a, id));
    }

    private static void click(Activity a, String id) {
        v(a, id).performClick();
        Harness.until(() -> true);
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) v(a, id)).setText(text);
    }

    private static String str(String name) {
        return RUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Waits for the next toast with that text. */
    private static void toast(String text) {
        Harness.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Sends the page's login command and returns the NewMainDialogActivity that Harness.open gives
     * back.
     */
    private NewMainDialogActivity login() {
        Harness.cmd(shell, "{\"cmd\":\"login\"}");
        return Harness.open(NewMainDialogActivity.class);
    }

    /**
     * frequency counts every request to that path so far, so the wait needs that exact number, not
     * at least it; String.valueOf keeps a null lastJs from throwing.
     */
    private void waitJs(String part, int paths, String path) {
        Harness.until(() -> String.valueOf(Harness.lastJs(shell)).contains(part)
                && Collections.frequency(Harness.server.paths, path) == paths);
    }

    /**
     * Registers through NetWorkMgr with the MD5 of the password, the same form the saved account
     * holds, and blocks until the callback code is 0.
     */
    private static void register(String name, String pwd) {
        AtomicInteger got = new AtomicInteger(-1);
        NetWorkMgr.getInstance().doRegister(name, EGUtil.md5(pwd), (code, r) -> got.set(code));
        Harness.until(() -> got.get() == 0);
    }

    @Test
    public void registerChecksInputAndTermsThenLogsInAndSavesTheAccount() {
        // taken01 exists beforehand so the form can show the rejection of a taken name.
        register("taken01", "secret1");
        NewMainDialogActivity screen = login();
        // The header's right button leads to the register form; the terms link opens
        // DisclaimersNewActivity, checked by its back button being there.
        click(screen, "eg_new_fragment_header_right_btn");
        click(screen, "eg_reg_btn_service_text");
        assertTrue(Harness.open(DisclaimersNewActivity.class).findViewById(
                RUtils.getViewId(screen, "eg_disclaimers_back_btn")) != null);

        // The checks come in order: terms not accepted, then the password rule for "no!", then
        // code 2001's text for a taken name; each failed press shows one toast and keeps the form.
        type(screen, "eg_reg_et_input_username", "player01");
        type(screen, "eg_reg_et_input_pwd", "secret1");
        click(screen, "eg_reg_btn_register");
        toast(str("eg_string_user_reg_not_checked_hint"));
        // Pressing the terms image accepts the terms for the later presses.
        click(screen, "eg_reg_btn_service_image");
        type(screen, "eg_reg_et_input_pwd", "no!");
        click(screen, "eg_reg_btn_register");
        toast(str("eg_string_pwd_invalid"));
        type(screen, "eg_reg_et_input_username", "taken01");
        type(screen, "eg_reg_et_input_pwd", "secret1");
        click(screen, "eg_reg_btn_register");
        toast(str("eg_state_code_2001"));

        // Only the username changes; the password field still holds secret1.
        type(screen, "eg_reg_et_input_username", "player01");
        click(screen, "eg_reg_btn_register");
        // A successful register logs in once through the EG path; the page gets isBindAccount "1",
        // the dialog finishes, the splash is hidden, and the account is saved with the MD5
        // password and last login type 0.
        waitJs(OK, 1, "/gameusersdk/login/eg");
        assertTrue(Harness.lastJs(shell).contains("\"isBindAccount\":\"1\""));
        assertTrue(screen.isFinishing());
        assertFalse(v(shell, "eig_splash").getVisibility() == View.VISIBLE);
        // The welcome toast is the account name, a comma, then the welcome string.
        toast("player01," + str("eg_string_welcome_back"));
        AccountMgr.Account saved = AccountMgr.getInstance().getDefault();
        assertEquals("player01", saved.account);
        assertEquals(EGUtil.md5("secret1"), saved.new_pwd);
        assertEquals(0, EGPreference.getLastLoginType(shell));
    }

    @Test
    public void egLoginAutoLoginLogoutAndWrongPassword() throws Exception {
        // Two accounts, so the saved-accounts list can show more than one later.
        register("player02", "secret2");
        register("player03", "secret3");
        NewMainDialogActivity screen = login();
        click(screen, "eg_new_account_login_eglogin");
        // Empty fields give the input-empty toast.
        toast(str("eg_string_input_empty"));
        type(screen, "eg_new_account_login_username", "player02");
        type(screen, "eg_new_account_login_pwd", "secret2");
        Thread.sleep(1100); // the login button ignores a second click within a second
        click(screen, "eg_new_account_login_eglogin");
        waitJs(OK, 1, "/gameusersdk/login/eg");
        assertEquals("player02", AccountMgr.getInstance().getDefault().account);

        // job 15: the next login() logs in again with the saved account, without a screen
        Harness.webView(shell).evaluateJavascript("", null);
        Harness.cmd(shell, "{\"cmd\":\"login\"}");
        // The EG path reaching 2 requests shows the silent login made its own request, and no
        // started activity shows no screen was opened.
        waitJs(OK, 2, "/gameusersdk/login/eg");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // job 3/17: logout reports code 3 to the page and shows the login screen again
        Harness.cmd(shell, "{\"cmd\":\"logout\"}");
        // After logout the password field shows eight asterisks, not the saved password.
        Harness.until(() -> Harness.lastJs(shell).contains("\"cmd\":\"onLoginOut\""));
        NewMainDialogActivity again = Harness.open(NewMainDialogActivity.class);
        assertEquals("********", ((EditText) v(again, "eg_new_account_login_pwd")).getText().toString());

        // the saved-accounts drop-down fills the fields and drops an entry
        AccountMgr.Account other = new AccountMgr.Account();
        // With player03 added as the default, row 1 of the list is player02; picking it fills the
        // username and makes player02 the default again.
        other.account = "player03";
        other.new_pwd = EGUtil.md5("secret3");
        AccountMgr.getInstance().addDefault(other);
        click(again, "eg_new_egaccount_list_image_btn");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(RUtils.getViewId(again, "eg_new_login_list_account_tv")).performClick();
        assertEquals("player02", ((EditText) v(again, "eg_new_account_login_username")).getText().toString());
        assertEquals("player02", AccountMgr.getInstance().getDefault().account);
        // The close button on row 1 drops that entry, leaving one saved account.
        list.getAdapter().getView(1, null, list)
                .findViewById(RUtils.getViewId(again, "eg_new_login_list_close_ib")).performClick();
        assertEquals(1, AccountMgr.getInstance().mAccounts.size());

        // a wrong password gives 2007's message and clears the saved one
        type(again, "eg_new_account_login_pwd", "wrong22");
        Thread.sleep(1100);
        click(again, "eg_new_account_login_eglogin");
        toast(str("eg_state_code_2007"));
        // The saved password becomes an empty string at once, while the field clears later, hence
        // the wait.
        assertEquals("", AccountMgr.getInstance().getDefault().new_pwd);
        Harness.until(() -> ((EditText) v(again, "eg_new_account_login_pwd")).getText().length() == 0);

        // egLogout without a login only shows a toast
        EGSDK.getInstance().egLogout();
        toast(str("eg_string_check_no_login"));
    }

    @Test
    public void guestSeesBindTipsOnTheFirstLoginThenLogsStraightInAndBoundGuestGetsTheDialog() {
        // The first guest login shows the bind tips; choosing later goes on to one device login,
        // reported with isBindAccount "0" and counted as one guest login.
        NewMainDialogActivity screen = login();
        click(screen, "eg_new_login_entry_firstlogin");
        click(screen, "eg_bind_tips_btn_later");
        waitJs(OK, 1, "/gameusersdk/login/android/device/v2");
        assertTrue(Harness.lastJs(shell).contains("\"isBindAccount\":\"0\""));
        String guest = EGLoginMgr.getInstance().mUserInfo.uid;
        assertEquals(1, EGPreference.getGuestLoginCount(shell));

        // After logout the guest entry goes straight to a second device login with no tips,
        // keeping the same uid.
        Harness.cmd(shell, "{\"cmd\":\"logout\"}");
        click(Harness.open(NewMainDialogActivity.class), "eg_new_login_entry_firstlogin");
        waitJs(OK, 2, "/gameusersdk/login/android/device/v2");
        assertEquals(guest, EGLoginMgr.getInstance().mUserInfo.uid);

        AtomicInteger bound = new AtomicInteger(-1);
        // The guest is bound to guest01 and logged in as guest01 by EG; the guest entry then shows
        // an AlertDialog whose positive button continues a third device login, now with
        // isBindAccount "1" and the same uid.
        NetWorkMgr.getInstance().doBindingRegister("guest01", EGUtil.md5("secret1"), (c, r) -> bound.set(c));
        Harness.until(() -> bound.get() == 0);
        Harness.cmd(shell, "{\"cmd\":\"logout\"}");
        screen = Harness.open(NewMainDialogActivity.class);
        type(screen, "eg_new_account_login_username", "guest01");
        type(screen, "eg_new_account_login_pwd", "secret1");
        click(screen, "eg_new_account_login_eglogin");
        waitJs(OK, 1, "/gameusersdk/login/eg");
        Harness.cmd(shell, "{\"cmd\":\"logout\"}");
        click(Harness.open(NewMainDialogActivity.class), "eg_new_login_entry_firstlogin");
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitJs("\"isBindAccount\":\"1\"", 3, "/gameusersdk/login/android/device/v2");
        assertEquals(guest, EGLoginMgr.getInstance().mUserInfo.uid);
        // the next login is the guest's, silently
        Harness.webView(shell).evaluateJavascript("", null);
        // The silent page login takes the device path a fourth time, and the EG path still has
        // only its one request.
        Harness.cmd(shell, "{\"cmd\":\"login\"}");
        waitJs(OK, 4, "/gameusersdk/login/android/device/v2");
        assertEquals(1, Collections.frequency(Harness.server.paths, "/gameusersdk/login/eg"));
    }

    @Test
    public void facebookAndGoogleLoginAndCancelledSignInShowsTheScreenAgain() {
        // Without a Facebook token the Facebook entry finishes the dialog with no success sent,
        // and a new login dialog appears.
        NewMainDialogActivity screen = login();
        click(screen, "eg_new_login_entry_facebook");
        assertTrue(screen.isFinishing());
        screen = Harness.open(NewMainDialogActivity.class);
        assertFalse(String.valueOf(Harness.lastJs(shell)).contains(OK));

        // With a token, the same entry logs in through the fb path, greets by the token's name and
        // records last login type 2.
        AccessToken.setCurrentAccessToken(new AccessToken("fb1", "Fiona"));
        click(screen, "eg_new_login_entry_facebook");
        waitJs(OK, 1, "/gameusersdk/login/fb");
        toast("Fiona," + str("eg_string_welcome_back"));
        assertEquals(2, EGPreference.getLastLoginType(shell));

        Harness.cmd(shell, "{\"cmd\":\"logout\"}");
        // A Google account logs in through the third path and records last login type 4.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("gp1", "Gary"));
        click(Harness.open(NewMainDialogActivity.class), "eg_new_login_entry_google");
        waitJs(OK, 1, "/gameusersdk/login/third");
        assertEquals(4, EGPreference.getLastLoginType(shell));
    }

    @Test
    public void forgotPasswordByEmail() {
        register("player05", "secret5");
        AtomicInteger done = new AtomicInteger(-1);
        // The email bind runs inside the login callback, so it starts only after doLogin has
        // answered.
        NetWorkMgr.getInstance().doLogin("player05", EGUtil.md5("secret5"), (c, i) ->
                NetWorkMgr.getInstance().doBindingEmail("p5@mail.example", (c2, r) -> done.set(c2)));
        Harness.until(() -> done.get() == 0);

        NewMainDialogActivity screen = login();
        // The form needs account and email: the account alone gives input-empty, a different email
        // gives code 2010's message, and the bound email gives the sent toast.
        click(screen, "eg_new_account_login_forgetpwd");
        type(screen, "eg_find_pwd_et_account", "player05");
        click(screen, "eg_find_pwd_btn_submit");
        toast(str("eg_string_input_empty"));
        type(screen, "eg_find_pwd_et_email", "other@mail.example");
        click(screen, "eg_find_pwd_btn_submit");
        toast(str("eg_state_code_2010"));
        type(screen, "eg_find_pwd_et_email", "p5@mail.example");
        click(screen, "eg_find_pwd_btn_submit");
        toast(str("eg_string_find_pwd_email_sent"));
    }

    @Test
    public void permissionsAreAskedWhenMissingAndAnOldGameAsksBeforeGuestLogin() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // INTERNET is granted, so only the storage permission is requested from the shell.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        EGSDK.getInstance().requestPermission(shell, new String[]{Manifest.permission.INTERNET, storage});
        assertArrayEquals(new String[]{storage}, shadowOf(shell).getLastRequestedPermission().requestedPermissions);

        AtomicInteger result = new AtomicInteger(-1);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denied result for request code 200 shows EGSDKMgr.cpResumeDialog; once storage is
        // granted, onPermissionResume closes it and the callback gets 0.
        EGSDK.getInstance().onRequestPermissionsResult(shell, 200, new String[]{storage}, denied, result::set);
        assertTrue(EGSDKMgr.cpResumeDialog.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        EGSDK.getInstance().onPermissionResume(new String[]{storage});
        assertFalse(EGSDKMgr.cpResumeDialog.isShowing());
        assertEquals(0, result.get());
        // A granted result also reports 0, read as 10 through the added offset that tells this
        // callback from the first one.
        EGSDK.getInstance().onRequestPermissionsResult(shell, 200, new String[]{storage},
                new int[]{PackageManager.PERMISSION_GRANTED}, c -> result.set(10 + c));
        assertEquals(10, result.get());

        // With storage denied and isOldGame set, the guest entry first launches the system
        // permission request for storage and sends no device login.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        EGSDKMgr.getInstance().isOldGame = true;
        NewMainDialogActivity screen = login();
        click(screen, "eg_new_login_entry_firstlogin");
        assertArrayEquals(new String[]{storage}, shadowOf(screen).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertEquals(0, Collections.frequency(Harness.server.paths, "/gameusersdk/login/android/device/v2"));
        // Granting storage and passing a code 200 result to the fragment in the login frame lets
        // the flow go on to the bind tips and one device login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        screen.getSupportFragmentManager().findFragmentById(RUtils.getViewId(screen, "eg_new_account_login_frame"))
                .onRequestPermissionsResult(200, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        click(screen, "eg_bind_tips_btn_later");
        waitJs(OK, 1, "/gameusersdk/login/android/device/v2");
    }
}
