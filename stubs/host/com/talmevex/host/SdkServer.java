/*
 * Stand-in for the SDK's server (every https://api.sdkhost.example/... URL that NetWorkMgr calls).
 * A plain com.sun.net.httpserver server on 127.0.0.1 with in-memory state; each answer is computed
 * from the request and that state. Signatures are not checked. Settings are the public fields.
 */
package com.talmevex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkServer {
    // settings
    public String thirdPay = "no";
    public int roleLevel = 0;
    public List<JSONObject> ads = new ArrayList<>();       // {ad_id, ad_type, app_id, priority, phone_type}
    public List<JSONObject> payList = new ArrayList<>();   // {paytype_id, name, icon, sale}
    public Map<String, Integer> egPointPrices = new HashMap<>();
    public int startingEgPoints = 0;
    // readable state
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    static final String[] PATHS = {"/gameusersdk/user/regist", "/gameusersdk/login/eg", "/gameusersdk/login/id/gene",
            "/gameusersdk/login/android/device/v2", "/gameusersdk/login/third", "/gameusersdk/login/fb",
            "/gameusersdk/user/regist_bind", "/gameusersdk/bind/info", "/gameusersdk/bind/third", "/gameusersdk/bind/rm",
            "/gameusersdk/email/get", "/gameusersdk/email/bind", "/gameusersdk/user/email_reset_password",
            "/gameusersdk/user/event_insert", "/gameusersdk/param/confirm", "/gamepaysdk/google_key/get",
            "/gamepaysdk/purchase_order/pre_pay_v3", "/gamepaysdk/eg_pay/pre_data", "/gamepaysdk/purchase_order/create",
            "/gamepaysdk/pay/sdk/purchase_order/eg_pay", "/gamepaysdk/pay/sdk/google_pay", "/gameusersdk/user/ad_config",
            "/gameusersdk/ad/get", "/gameusersdk/activity/gene_url", "/gamepaysdk/one_store/good",
            "/gameusersdk/login/cp_uid", "/gameusersdk/app/in_review"};

    static class User {
        String uid, longUid, token, account, pwd, email, deviceId, fbId;
        Integer egPoints;
        final Map<String, String> thirdIds = new LinkedHashMap<>();   // third type -> third id
        final Map<String, String> thirdNames = new LinkedHashMap<>(); // third type -> name
    }

    static class Order {
        String id, longUid, goodsId;
        boolean paid;
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> googleOrders = new HashSet<>();
    private HttpServer server;

    /** A new server on 127.0.0.1, on a free port. */
    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : PATHS) s.server.createContext(path, s::serve);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        paths.add(path);
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            parse(buf.toString(StandardCharsets.UTF_8), p);
        }
        JSONObject answer;
        synchronized (this) {
            try {
                answer = answer(path, p);
            } catch (JSONException e) {
                answer = null;
            }
        }
        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("code", 0).put("result", result);
    }

    static JSONObject err(int code, String why) throws JSONException {
        return new JSONObject().put("code", code).put("result", why);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private User byLongUid(String longUid) {
        for (User u : users) if (u.longUid.equals(longUid)) return u;
        return null;
    }

    private User byAccount(String account) {
        for (User u : users) if (account != null && account.equals(u.account)) return u;
        return null;
    }

    private User byDevice(String deviceId) {
        for (User u : users) if (deviceId != null && deviceId.equals(u.deviceId)) return u;
        return null;
    }

    private User byThird(String type, String id) {
        for (User u : users) if (id != null && id.equals(u.thirdIds.get(type))) return u;
        return null;
    }

    private User newUser() {
        User u = new User();
        int n = users.size() + 1;
        u.longUid = String.valueOf(100000 + n);
        u.uid = "cp" + n;
        users.add(u);
        return u;
    }

    private JSONObject userJson(User u, boolean created) throws JSONException {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject o = new JSONObject().put("uid", u.uid).put("long_uid", u.longUid).put("token", u.token)
                .put("is_regist", created ? 1 : 0).put("email_bound", u.email != null ? 1 : 0)
                .put("account_bound", u.account != null ? 1 : 0)
                .put("is_visitor", u.deviceId != null && u.account == null && u.thirdIds.isEmpty() ? 1 : 0);
        if (u.account != null) o.put("account", u.account);
        return ok(o);
    }

    private int egPoints(User u) {
        return u.egPoints != null ? u.egPoints : startingEgPoints;
    }

    private JSONObject thirdLogin(String type, String id, String name, String fbId) throws JSONException {
        if (empty(id)) return err(1001, "third_id missing");
        User u = byThird(type, id);
        boolean created = u == null;
        if (created) {
            u = newUser();
            u.thirdIds.put(type, id);
            u.thirdNames.put(type, name == null ? "" : name);
        }
        if (fbId != null) u.fbId = fbId;
        return userJson(u, created);
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        User u = byLongUid(p.get("uid"));
        switch (path) {
            case "/gameusersdk/user/regist": {
                if (empty(p.get("username")) || empty(p.get("password"))) return err(1001, "username or password missing");
                if (byAccount(p.get("username")) != null) return err(2001, "account name taken");
                User n = newUser();
                n.account = p.get("username");
                n.pwd = p.get("password");
                return ok(n.longUid);
            }
            case "/gameusersdk/login/eg": {
                User a = byAccount(p.get("login_name"));
                if (a == null) return err(2002, "account not found");
                if (!a.pwd.equals(p.get("password"))) return err(2007, "wrong password");
                return userJson(a, false);
            }
            case "/gameusersdk/login/id/gene":
                return ok("dev-" + UUID.randomUUID());
            case "/gameusersdk/login/android/device/v2": {
                String oldId = p.get("old_device_id"), newId = p.get("new_device_id");
                if (empty(oldId) && empty(newId)) return err(1001, "device id missing");
                User g = byDevice(newId);
                if (g == null) g = byDevice(oldId);
                boolean created = g == null;
                if (created) g = newUser();
                g.deviceId = empty(newId) ? oldId : newId;
                return userJson(g, created);
            }
            case "/gameusersdk/login/third":
                return thirdLogin(p.get("third_type"), p.get("third_id"), p.get("third_name"), null);
            case "/gameusersdk/login/fb":
                return thirdLogin("2", p.get("third_id"), p.get("third_name"), p.get("fb_id"));
            case "/gameusersdk/user/regist_bind": {
                if (u == null || empty(p.get("username")) || empty(p.get("password"))) return err(1001, "parameter missing");
                if (u.account != null) return err(2020, "already bound");
                if (byAccount(p.get("username")) != null) return err(2001, "account name taken");
                u.account = p.get("username");
                u.pwd = p.get("password");
                return ok("bound");
            }
            case "/gameusersdk/bind/info": {
                if (u == null) return err(1001, "uid missing");
                JSONObject bound = new JSONObject();
                if (u.account != null) bound.put("0", u.account);
                for (String type : new String[]{"2", "4"})
                    if (u.thirdIds.containsKey(type)) bound.put(type, u.thirdNames.get(type));
                return ok(bound);
            }
            case "/gameusersdk/bind/third": {
                String type = p.get("third_type"), id = p.get("third_id");
                if (u == null || empty(type) || empty(id)) return err(1001, "parameter missing");
                if (u.thirdIds.containsKey(type) || byThird(type, id) != null) return err(2020, "already bound");
                u.thirdIds.put(type, id);
                u.thirdNames.put(type, p.get("third_name") == null ? "" : p.get("third_name"));
                return ok("bound");
            }
            case "/gameusersdk/bind/rm":
                if (u == null) return err(1001, "uid missing");
                u.thirdIds.remove(p.get("third_type"));
                u.thirdNames.remove(p.get("third_type"));
                return ok("removed");
            case "/gameusersdk/email/get":
                if (u == null) return err(1001, "uid missing");
                return u.email == null ? err(2016, "no e-mail bound") : ok(u.email);
            case "/gameusersdk/email/bind": {
                String email = p.get("email");
                if (u == null || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(1001, "bad e-mail");
                u.email = email;
                return ok(email);
            }
            case "/gameusersdk/user/email_reset_password": {
                User a = byAccount(p.get("username"));
                if (a == null || a.email == null || !a.email.equalsIgnoreCase(p.get("email")))
                    return err(2010, "account and e-mail do not match");
                return ok("mail sent");
            }
            case "/gameusersdk/user/event_insert":
                if (empty(p.get("event_name"))) return err(1001, "event_name missing");
                events.add(p.get("event_name"));
                return ok("ok");
            case "/gameusersdk/param/confirm":
                return ok(new JSONObject().put("third_pay", thirdPay).put("rolelevel", String.valueOf(roleLevel)));
            case "/gamepaysdk/google_key/get":
                return ok("stand-in-google-public-key");
            case "/gamepaysdk/purchase_order/pre_pay_v3": {
                String goods = p.get("goods_id");
                JSONObject o = ok(payList.isEmpty() ? "no" : "yes").put("pay_list", new JSONArray(payList))
                        .put("goods_price", String.valueOf(egPointPrices.getOrDefault(goods, 0)))
                        .put("goods_name", goods == null ? "" : goods);
                return o;
            }
            case "/gamepaysdk/eg_pay/pre_data": {
                Integer price = egPointPrices.get(p.get("good_id"));
                if (u == null || price == null) return err(1001, "uid or good_id unknown");
                return ok(new JSONObject().put("egpoint", String.valueOf(egPoints(u))).put("price", String.valueOf(price)));
            }
            case "/gamepaysdk/purchase_order/create": {
                if (u == null || empty(p.get("goods_id")) || empty(p.get("order_type"))) return err(1001, "parameter missing");
                Order o = new Order();
                o.id = "ord" + (orders.size() + 1);
                o.longUid = u.longUid;
                o.goodsId = p.get("goods_id");
                orders.put(o.id, o);
                return ok(o.id);
            }
            case "/gamepaysdk/pay/sdk/purchase_order/eg_pay": {
                Order o = orders.get(p.get("order_id"));
                if (u == null || o == null || o.paid || !o.longUid.equals(u.longUid)) return err(3001, "order not found");
                if (u.pwd == null || !u.pwd.equals(p.get("password"))) return err(2007, "wrong password");
                int price = egPointPrices.getOrDefault(o.goodsId, 0);
                if (egPoints(u) < price) return err(3002, "not enough EG points");
                u.egPoints = egPoints(u) - price;
                o.paid = true;
                return ok(o.id);
            }
            case "/gamepaysdk/pay/sdk/google_pay": {
                try {
                    JSONObject data = new JSONObject(p.get("signed_data"));
                    String orderId = data.getString("orderId");
                    data.getString("productId");
                    if (u == null || !googleOrders.add(orderId)) return err(3003, "purchase rejected");
                    return ok(orderId);
                } catch (Exception e) {
                    return err(3003, "purchase rejected");
                }
            }
            case "/gameusersdk/user/ad_config":
                if (ads.isEmpty()) return err(1122, "no ads");
                return ok(new JSONObject().put("ads", new JSONArray(ads)));
            case "/gameusersdk/ad/get":
                if (ads.isEmpty()) return err(1122, "no ads");
                return ok(new JSONObject().put("url", "https://ads.sdkhost.example/page?ad_id=" + ads.get(0).optString("ad_id")));
            case "/gameusersdk/activity/gene_url":
                try {
                    new JSONObject(p.get("params"));
                } catch (Exception e) {
                    return err(1001, "params is not JSON");
                }
                return ok(new JSONObject().put("url", "https://activity.sdkhost.example/page?params="
                        + URLEncoder.encode(p.get("params"), StandardCharsets.UTF_8)));
            case "/gamepaysdk/one_store/good": {
                String good = p.get("good_id");
                if (empty(good)) return err(1001, "good_id missing");
                return ok(new JSONObject().put("good_id", good).put("product_id", good).put("product_name", good));
            }
            case "/gameusersdk/login/cp_uid": {
                JSONObject known = new JSONObject();
                for (String fbId : String.valueOf(p.get("fb_ids")).split("[^A-Za-z0-9_.-]+"))
                    for (User f : users) if (fbId.equals(f.fbId)) known.put(fbId, f.uid);
                return ok(known);
            }
            case "/gameusersdk/app/in_review":
                return ok("0");
            default:
                return null;
        }
    }
}
