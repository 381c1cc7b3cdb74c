/*
 * Checks how login calls behave when the server cannot be reached or answers with something the
 * client cannot read. Each test points the "egsdk.server" system property at a local address and
 * then drives NetWorkMgr. It then waits on the main looper through Harness.until until a callback
 * or toast appears. setUp gives every test a fresh server and shell, tearDown stops that server,
 * and the login helper turns the asynchronous callback into a plain return value.
 */
package com.rensara.sdk.mgr;

import static org.junit.Assert.assertEquals;

import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.sun.net.httpserver.HttpServer;
import com.talmevex.eig.Harness;
import com.talmevex.eig.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NetWorkErrorTest {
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
     * Returns {code, info} from the login callback: the password goes out as its md5 hash, and the
     * method idles the main looper until the callback has stored its array, so index 0 is the
     * result code.
     */
    private Object[] login(String name, String pwd) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        NetWorkMgr.getInstance().doLogin(name, EGUtil.md5(pwd), (code, info) -> got.set(new Object[]{code, info}));
        Harness.until(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void unreachableServerGivesNetworkErrorAndItsMessage() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // nothing listening there, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Overrides the address that Harness.reset set in setUp, so only this test sees the dead
        // port.
        System.setProperty("egsdk.server", "http://127.0.0.1:" + port);

        // guest login asks for a device id first; its failure shows the -200 message
        Harness.until(EGUtil::isGetAdidDone);
        // The callback does nothing; the check is on the toast text instead.
        NetWorkMgr.getInstance().loginFastDeviceInternal((code, info) -> { });
        String msg = RUtils.getString(shell, "eg_state_code_m200");
        // Confirms that code -200 maps to the same string resource the toast is expected to show.
        assertEquals(msg, StateCodeUtil.getStringByCode(shell, -200));
        Harness.until(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreadableAnswerGivesServerError() throws Exception {
        // Port 0 again lets the system choose; the real port is read back below to build the
        // address.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 with an HTML body, so the HTTP call succeeds but its answer
        // cannot be parsed; the login is expected to report -1.
        garbage.createContext("/", ex -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        garbage.start();
        try {
            System.setProperty("egsdk.server", "http://127.0.0.1:" + garbage.getAddress().getPort());
            assertEquals(-1, login("player1", "secret1")[0]);
        } finally {
            // Stops the server with no delay, inside finally so it also stops when the assertion
            // fails.
            garbage.stop(0);
        }
    }
}
