package com.rensara.sdk.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.sun.net.httpserver.HttpServer;
import com.talmevex.eig.Harness;
import com.talmevex.eig.ShellActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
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

    private Object[] login(String name, String pwd) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        NetWorkMgr.getInstance().doLogin(name, EGUtil.md5(pwd), (code, info) -> got.set(new Object[]{code, info}));
        Harness.until(() -> got.get() != null);
        return got.get();
    }

    private void register(String name, String pwd) {
        AtomicReference<Integer> got = new AtomicReference<>();
        NetWorkMgr.getInstance().doRegister(name, EGUtil.md5(pwd), (code, r) -> got.set(code));
        Harness.until(() -> got.get() != null);
        assertEquals(0, (int) got.get());
    }

    private NetWorkMgr.NetworkResult bindEmail() {
        AtomicReference<NetWorkMgr.NetworkResult> got = new AtomicReference<>();
        NetWorkMgr.getInstance().doGetBindEmail((code, result) -> got.set(result));
        Harness.until(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void unreachableServerGivesNetworkErrorAndItsMessage() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("egsdk.server", "http://127.0.0.1:" + port);
        Object[] res = login("player1", "secret1");
        assertEquals(-200, res[0]);
        assertNull(EGLoginMgr.getInstance().mUserInfo);
        assertEquals(-200, bindEmail().code);

        // guest login asks for a device id first; its failure shows the -200 message
        Harness.until(EGUtil::isGetAdidDone);
        NetWorkMgr.getInstance().loginFastDeviceInternal((code, info) -> { });
        String msg = RUtils.getString(shell, "eg_state_code_m200");
        assertEquals(msg, StateCodeUtil.getStringByCode(shell, -200));
        Harness.until(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreadableAnswerGivesServerError() throws Exception {
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
            assertEquals(-1, bindEmail().code);
            AtomicReference<BindInfo> bind = new AtomicReference<>();
            NetWorkMgr.getInstance().doGetBindInfo((code, info) -> bind.set(info));
            Harness.until(() -> bind.get() != null);
            assertEquals(-1, bind.get().getCode());
            assertTrue(bind.get().getBindInfoMap().isEmpty());
        } finally {
            garbage.stop(0);
        }
    }

    @Test
    public void serverCodeComesThroughWithItsMessage() {
        register("player1", "secret1");
        assertEquals(2007, login("player1", "wrong1")[0]);
        assertNull(EGLoginMgr.getInstance().mUserInfo);
        assertEquals(RUtils.getString(shell, "eg_state_code_2007"), StateCodeUtil.getStringByCode(shell, 2007));

        assertEquals(0, login("player1", "secret1")[0]);
        assertEquals(2016, bindEmail().code);
        assertEquals(RUtils.getString(shell, "eg_state_code_2016"), StateCodeUtil.getStringByCode(shell, 2016));
    }

    @Test
    public void prePayFillsThePayListAndPayInfo() throws Exception {
        Harness.server.payList.add(new JSONObject("{\"paytype_id\":6,\"name\":\"PayPal\",\"icon\":\"http://i/p.png\",\"sale\":0.9}"));
        Harness.server.egPointPrices.put("gem1", 99);
        register("player1", "secret1");
        assertEquals(0, login("player1", "secret1")[0]);
        Map<String, String> pay = new HashMap<>();
        pay.put("goods_id", "gem1");
        EGPayMgr.getInstance().mPayInfo = pay;

        AtomicReference<NetWorkMgr.NetworkResult> got = new AtomicReference<>();
        NetWorkMgr.getInstance().getThirdpayUser((code, result) -> got.set(result));
        Harness.until(() -> got.get() != null);
        assertEquals(0, got.get().code);
        assertEquals("yes", got.get().result);
        ThirdPayTypeName way = EGPayMgr.getInstance().paylist.get(0);
        assertEquals(1, EGPayMgr.getInstance().paylist.size());
        assertEquals(6, way.getPaytype_id());
        assertEquals("PayPal", way.getName());
        assertEquals(0.9, way.getSale(), 1e-9);
        assertEquals("http://i/p.png", way.icon);
        assertTrue(pay.get("payliststr").contains("PayPal"));
        assertEquals("99", pay.get("pre_goods_price"));
        assertEquals("99", pay.get("goods_price"));
        assertEquals("gem1", pay.get("pre_goods_name"));

        Harness.server.payList.clear();
        got.set(null);
        NetWorkMgr.getInstance().getThirdpayUser((code, result) -> got.set(result));
        Harness.until(() -> got.get() != null);
        assertEquals("no", got.get().result);
        assertEquals("not", pay.get("payliststr"));
        assertTrue(EGPayMgr.getInstance().paylist.isEmpty());
    }
}
