package com.talmevex.eig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @After
    public void tearDown() {
        Harness.stop();
    }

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
        Harness.until(() -> count("/gameusersdk/user/event_insert") == 1
                && count("/gamepaysdk/google_key/get") == 1 && count("/gameusersdk/param/confirm") == 1);
        assertEquals(Collections.singletonList("app_install"), Harness.server.events);

        Harness.shell().get();
        Harness.until(() -> count("/gameusersdk/param/confirm") == 2);
        assertEquals(1, count("/gameusersdk/user/event_insert"));
    }

    @Test
    public void plainAndUnknownCommandsAnswerEmpty() {
        ShellActivity shell = Harness.startShell();
        for (String cmd : new String[]{"onCreateRole", "onEnterGame", "exit", "nope"}) {
            assertEquals(cmd, "", Harness.cmd(shell, "{\"cmd\":\"" + cmd + "\",\"roleId\":\"r1\",\"roleLvl\":3}"));
        }
        assertEquals("", Harness.cmd(shell, "{\"cmd\":\"setResponse\",\"chargeex\":\"105\"}"));
        assertEquals("", Harness.cmd(shell, "{\"no\":\"cmd\"}"));
        assertNull(Harness.cmd(shell, "{\"cmd\":\"onRoleLvlUp\",\"level\":2}"));
    }
}
