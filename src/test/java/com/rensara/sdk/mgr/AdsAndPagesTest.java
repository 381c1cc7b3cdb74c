/*
 * Robolectric tests for ads and server-driven web pages: what initAd reports, loading listed ads
 * by priority with fallback, showing the loaded one, and opening the activity and advertise pages.
 * Ad rows are added as JSON to Harness.server.ads before initAd, and each AdListener callback
 * appends a short word to seen, so tests compare the exact order of events. Opened pages are found
 * by scanning started activities for BaseWebActivity and reading its url extra.
 */
package com.rensara.sdk.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.rensara.sdk.activity.BaseWebActivity;
import com.rensara.sdk.api.EGSDK;
import com.sun.net.httpserver.HttpServer;
import com.talmevex.eig.Harness;
import com.talmevex.eig.ShellActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPagesTest {
    /**
     * Synchronized because listener callbacks may arrive on other threads while the test thread
     * reads the list.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private ShellActivity shell;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        shell = Harness.startShell();
    }

    @After
    public void tearDown() {
        Harness.stop();
    }

    /**
     * Builds one ad row; priority sets the load order, and an empty ad_id makes that ad fail to
     * load in these tests.
     */
    private static JSONObject ad(String id, String type, int priority) throws Exception {
        return new JSONObject().put("ad_id", id).put("ad_type", type).put("app_id", 1)
                .put("priority", priority).put("phone_type", 1);
    }

    /**
     * Removes the init event after checking it, so later assertions see only load and show events.
     */
    private void initAd(String expected) {
        seen.clear();
        EGSDK.getInstance().initAd(shell, new EgAdMgr.AdListener() {
            public void onRewardedVideoCompleted() { seen.add("completed"); }
            public void onError(Ad ad, AdError adError) { seen.add("error"); }
            public void onAdLoaded(Ad ad) { seen.add("loaded"); }
            public void onAdClicked(Ad ad) { seen.add("opened"); }
            public void onLoggingImpression(Ad ad) { }
            public void onRewardedVideoClosed() { seen.add("closed"); }
            public void onAdAllLoadFinish() { seen.add("finish"); }
            public void initResult(int i) { seen.add("init" + i); }
        });
        Harness.until(() -> !seen.isEmpty());
        assertEquals(expected, seen.remove(0));
    }

    /**
     * Skips started activities that are not BaseWebActivity; returns null once none are left,
     * which the tests use to assert that no page opened.
     */
    private static String nextWebUrl() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !i.getComponent().getClassName().equals(BaseWebActivity.class.getName())) {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return i == null ? null : i.getStringExtra("url");
    }

    @Test
    public void initAdReportsNoAdsAndServerErrors() throws Exception {
        // With no ads listed initAd reports initResult(1), and loadAd then calls no listener
        // method at all.
        initAd("init1");
        EGSDK.getInstance().loadAd();
        assertTrue(seen.isEmpty());
        // A local HTTP server on a free port answers every path with code -1; pointing the
        // egsdk.server property at it makes initAd report initResult(2). finally stops the server
        // even when the assertion fails.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] b = "{\"code\":-1,\"result\":\"\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        bad.start();
        System.setProperty("egsdk.server", "http://127.0.0.1:" + bad.getAddress().getPort());
        try {
            initAd("init2");
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void adsLoadByPriorityFallThroughAndShow() throws Exception {
        // sorted: facebook "" fails, google g1 loads; facebook f3 is not reached
        Harness.server.ads.add(ad("f3", "facebook", 3));
        Harness.server.ads.add(ad("", "facebook", 1));
        Harness.server.ads.add(ad("g1", "google", 2));
        initAd("init0");
        EGSDK.getInstance().loadAd();
        Harness.until(() -> seen.size() == 2);
        // Exactly error then loaded: the failing priority 1 ad, then the priority 2 ad, with
        // nothing tried after it.
        assertEquals(List.of("error", "loaded"), seen);
        seen.clear();
        // showAd returns true because an ad is loaded; the events end with loaded again, so
        // another ad is loaded once the shown one closes.
        assertTrue(EGSDK.getInstance().showAd());
        Harness.until(() -> seen.size() == 4);
        assertEquals(List.of("opened", "completed", "closed", "loaded"), seen);
    }

    @Test
    public void whenEveryAdFailsTheLoadFinishesAndNothingShows() throws Exception {
        Harness.server.ads.add(ad("", "google", 2));
        Harness.server.ads.add(ad("", "facebook", 1));
        initAd("init0");
        EGSDK.getInstance().loadAd();
        // All three events are awaited before asserting because finish comes between the two
        // errors rather than after both; with nothing loaded showAd then returns false.
        Harness.until(() -> seen.size() == 3);
        assertEquals(List.of("error", "finish", "error"), seen);
        assertFalse(EGSDK.getInstance().showAd());
    }

    @Test
    public void activityPageAndAdvertiseOpenTheServersUrl() throws Exception {
        // The map is sent as JSON text, URL-encoded in UTF-8 as the params query value of the
        // activity page address.
        EGSDK.getInstance().openActivityPage(Collections.singletonMap("act", "spring"));
        String[] url = new String[1];
        Harness.until(() -> (url[0] = nextWebUrl()) != null);
        assertEquals("https://activity.sdkhost.example/page?params="
                + URLEncoder.encode("{\"act\":\"spring\"}", StandardCharsets.UTF_8), url[0]);

        // -99 marks no callback yet, since 0 is a real result here.
        int[] code = {-99};
        EGSDK.getInstance().openAdvertise(shell, c -> code[0] = c);
        Harness.until(() -> code[0] != -99);
        // With no ads listed openAdvertise reports 1122 and opens no page; after one facebook ad
        // is added it reports 0 and the opened page carries that ad_id.
        assertEquals(1122, code[0]);
        assertNull(nextWebUrl());

        Harness.server.ads.add(ad("f1", "facebook", 1));
        code[0] = -99;
        EGSDK.getInstance().openAdvertise(shell, c -> code[0] = c);
        Harness.until(() -> code[0] != -99);
        assertEquals(0, code[0]);
        assertEquals("https://ads.sdkhost.example/page?ad_id=f1", nextWebUrl());
    }
}
