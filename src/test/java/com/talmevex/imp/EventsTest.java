package com.talmevex.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.rensara.sdk.activity.BaseWebActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        AppEventsLogger.LOGGED.clear();
        ShareDialog.SHARED.clear();
    }

    @After
    public void tearDown() {
        Harness.stop();
    }

    @Test
    public void pageEventsReachFacebookAndFeedSharesTheUrl() {
        ShellActivity shell = Harness.startShell();
        // Cleared again because starting the shell logs its own install events.
        AppEventsLogger.LOGGED.clear();
        Harness.cmd(shell, "{\"cmd\":\"onRoleLvlUp\",\"level\":7}");
        Harness.cmd(shell, "{\"cmd\":\"onTutorial\"}");
        Harness.cmd(shell, "{\"cmd\":\"onCustomEvent\",\"market\":\"FB\",\"event\":\"boss_down\"}");
        Harness.cmd(shell, "{\"cmd\":\"onCustomEvent\",\"market\":\"Adjust\",\"event\":\"trjp2w\"}");
        Harness.cmd(shell, "{\"cmd\":\"onRechargeSuccess\",\"cost\":4.99,\"currency\":\"USD\"}");
        // Five commands give four entries: the Adjust custom event adds nothing to the Facebook
        // log, and the recharge becomes a purchase with cost and currency.
        assertEquals(List.of("fb_mobile_level_achieved fb_level=7", "fb_mobile_tutorial_completion", "boss_down",
                "purchase 4.99 USD"), AppEventsLogger.LOGGED);
        Harness.cmd(shell, "{\"cmd\":\"doFeed\",\"url\":\"https://game.example/share\"}");
        assertEquals(List.of("https://game.example/share"), ShareDialog.SHARED);
    }

    @Test
    public void openCenterNeedsALoginThenOpensTheUsersCentre() {
        ShellActivity shell = Harness.startShell();
        Harness.cmd(shell, "{\"cmd\":\"doOpenCenter\"}");
        // Without a login, a toast appears and no web page is started.
        assertEquals(RUtils.getString(shell, "eg_string_check_no_login"), ShadowToast.getTextOfLatestToast());
        assertNull(nextWebUrl());

        // -99 marks "no callback yet"; the wait ends on any other code.
        int[] reg = {-99};
        NetWorkMgr.getInstance().doRegister("center_user", EGUtil.md5("secret1"), (code, r) -> reg[0] = code);
        Harness.until(() -> reg[0] != -99);
        assertEquals(0, reg[0]);
        EGUserInfo[] user = new EGUserInfo[1];
        NetWorkMgr.getInstance().doLogin("center_user", EGUtil.md5("secret1"), (code, info) -> user[0] = info);
        Harness.until(() -> user[0] != null);
        // The login stores the returned user info in EGLoginMgr.
        assertEquals(user[0], EGLoginMgr.getInstance().mUserInfo);

        Harness.cmd(shell, "{\"cmd\":\"doOpenCenter\"}");
        // The centre URL is built from the user's longUid, uid and token plus the app id.
        assertEquals("https://center.gameportal.example/index.php?uid=" + user[0].longUid + "&cp_uid=" + user[0].uid
                + "&token=" + user[0].token + "&app_id=YOUR_APP_ID", nextWebUrl());
    }

    /**
     * Takes started intents off the queue until one targets BaseWebActivity, discarding the
     * others, and returns its url extra or null when none is left.
     */
    private static String nextWebUrl() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && !i.getComponent().getClassName().equals(BaseWebActivity.class.getName()));
        return i == null ? null : i.getStringExtra("url");
    }
}
