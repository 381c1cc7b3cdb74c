/*
 * Covers the shell activity itself: what shows on start, the init requests it sends, how its page
 * bridge answers commands, and how its lifecycle reaches the ads and Google sign-in. Every test
 * resets the Harness and clears the recorded Facebook events first, and stops the server
 * afterwards. Request counts come from the server's recorded paths, and waits go through
 * Harness.until.
 */
package com.talmevex.eig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.ads.Ad;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EgAdMgr;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        AppEventsLogger.LOGGED.clear();
    }

    @After
    public void tearDown() {
        Harness.stop();
    }

    /**
     * Holds the list's monitor while counting, so the count is not taken in the middle of an
     * update by a writer that locks the same list.
     */
    private int count(String path) {
        synchronized (Harness.server.paths) {
            return Collections.frequency(Harness.server.paths, path);
        }
    }

    @Test
    public void startShowsThePageUnderTheSplashAndInitReachesTheServerOncePerInstall() {
        ShellActivity shell = Harness.startShell();
        View splash = shell.findViewById(shell.getResources().getIdentifier("eig_splash", "id", shell.getPackageName()));
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals("https://game.example/index.html", shadowOf(Harness.webView(shell)).getLastLoadedUrl());
        // Waits until each of the three init requests has been seen exactly once.
        Harness.until(() -> count("/gameusersdk/user/event_insert") == 1
                && count("/gamepaysdk/google_key/get") == 1 && count("/gameusersdk/param/confirm") == 1);
        // Only the app_install event reached the server.
        assertEquals(Collections.singletonList("app_install"), Harness.server.events);
        assertEquals(List.of("App Installs", "Firstopen"), AppEventsLogger.LOGGED);

        // A second shell in the same install sends the confirm request again but no second install
        // event, and logs Firstopen once more.
        Harness.shell().get();
        Harness.until(() -> count("/gameusersdk/param/confirm") == 2);
        assertEquals(1, count("/gameusersdk/user/event_insert"));
        assertEquals(List.of("App Installs", "Firstopen", "Firstopen"), AppEventsLogger.LOGGED);
    }

    @Test
    public void plainAndUnknownCommandsAnswerEmpty() {
        ShellActivity shell = Harness.startShell();
        for (String cmd : new String[]{"onCreateRole", "onEnterGame", "exit", "nope"}) {
            // Every command here answers "" whatever fields follow, including the unknown "nope".
            assertEquals(cmd, "", Harness.cmd(shell, "{\"cmd\":\"" + cmd + "\",\"roleId\":\"r1\",\"roleLvl\":3}"));
        }
        // setResponse and onRoleLvlUp answer null rather than "", and a message without a cmd
        // field answers "".
        assertNull(Harness.cmd(shell, "{\"cmd\":\"setResponse\",\"chargeex\":\"105\"}"));
        assertEquals("", Harness.cmd(shell, "{\"no\":\"cmd\"}"));
        assertNull(Harness.cmd(shell, "{\"cmd\":\"onRoleLvlUp\",\"level\":2}"));
    }

    @Test
    public void lifecycleReachesTheAdsAndGoogleSignIn() throws Exception {
        // One Google ad entry in the server's ad list is what the loader below can load.
        Harness.server.ads.add(new JSONObject("{\"ad_id\":\"g-1\",\"ad_type\":\"google\",\"app_id\":1,\"priority\":1,\"phone_type\":0}"));
        ActivityController<ShellActivity> shell = Harness.shell();
        // Sign-in is connected once setup has finished.
        assertTrue(GoogleApiClient.lastBuilt().isConnected());
        final boolean[] loaded = new boolean[1];
        EGSDK.getInstance().initAd(shell.get(), new EgAdMgr.AdListener() {
            public void onRewardedVideoCompleted() { }
            public void onError(Ad ad, AdError adError) { }
            public void onAdLoaded(Ad ad) { loaded[0] = true; }
            public void onAdClicked(Ad ad) { }
            public void onLoggingImpression(Ad ad) { }
            public void onRewardedVideoClosed() { }
            public void onAdAllLoadFinish() { }
            // Loading starts only once init reports its result, and the wait below ends when an ad
            // has loaded.
            public void initResult(int i) { EGSDK.getInstance().loadAd(); }
        });
        Harness.until(() -> loaded[0]);
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(shell.get());

        shell.pause();
        // Pausing and resuming the activity pauses and resumes the rewarded ad.
        assertTrue(ad.isPaused());
        shell.resume();
        assertFalse(ad.isPaused());
        shell.pause().saveInstanceState(new android.os.Bundle()).stop();
        // Stopping disconnects sign-in, restarting reconnects it, and destroying disconnects it
        // again.
        assertFalse(GoogleApiClient.lastBuilt().isConnected());
        shell.restart().start().resume();
        assertTrue(GoogleApiClient.lastBuilt().isConnected());
        shell.pause().stop().destroy();
        assertFalse(GoogleApiClient.lastBuilt().isConnected());
    }
}
