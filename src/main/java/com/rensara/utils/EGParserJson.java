/*
 * Turns the server's JSON answers into SDK objects, all through read and codeOf: read keeps only a
 * JSON object with a code key, and codeOf maps a null body to -200, an unreadable one to -1 and
 * otherwise takes the server's code. Fields are filled only when that code is 0, so callers check
 * the code first. Some parsers also write through: parserGetResult updates EGPayMgr's pay list and
 * pay info, and the config and Google key parsers save into EGPreference.
 */
package com.rensara.utils;

import android.app.Activity;

import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 Reads the server's answers {"code":N,"result":...}. Never returns null: a null answer gives
 code -200 (network error), an unreadable one code -1 (server error).
 */
public class EGParserJson {
    private static final String TAG = "EGParserJson";

    // the answer as JSON with a "code", or null when unreadable
    private static JSONObject read(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Valid JSON without a code key, or a JSON array, counts as unreadable just like
            // broken text.
            return obj.has("code") ? obj : null;
        } catch (Exception e) {
            EGUtil.log(TAG, "unreadable answer: " + json);
            return null;
        }
    }

    private static int codeOf(String json, JSONObject obj) {
        if (json == null) {
            return -200;
        }
        // A code that is not a number, such as "x", gives -1, while the string "3" gives 3.
        return obj == null ? -1 : obj.optInt("code", -1);
    }

    public static NetWorkMgr.NetworkResult parserPostJson(String json) {
        return toResult(json, read(json));
    }

    private static NetWorkMgr.NetworkResult toResult(String json, JSONObject obj) {
        NetWorkMgr.NetworkResult result = new NetWorkMgr.NetworkResult();
        if (json == null) {
            result.networkErr();
        } else if (obj == null) {
            result.serverErr();
        } else {
            result.code = obj.optInt("code", -1);
            // optString turns a nested object or array into its JSON text, and a missing result
            // into "".
            result.result = obj.optString("result");
        }
        return result;
    }

    public static NetWorkMgr.NetworkResult parserGetResult(String json) {
        JSONObject obj = read(json);
        NetWorkMgr.NetworkResult result = toResult(json, obj);
        // The pay list is read whatever the code is; a pay_list that is not an array is treated as
        // empty.
        if (obj != null && obj.has("pay_list")) {
            JSONArray array = obj.optJSONArray("pay_list");
            if (array == null) {
                array = new JSONArray();
            }
            ArrayList<ThirdPayTypeName> list = new ArrayList<ThirdPayTypeName>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // sale defaults to 1 when absent; entries that are not objects are skipped.
                    list.add(new ThirdPayTypeName(item.optInt("paytype_id"), item.optString("name"),
                            item.optString("icon"), item.optDouble("sale", 1)));
                }
            }
            EGPayMgr payMgr = EGPayMgr.getInstance();
            // Replaces the manager's list even when the new one is empty, so an old list does not
            // survive a new answer.
            payMgr.paylist = list;
            if (payMgr.mPayInfo != null) {
                // An empty list is stored as "not"; goods_price is stored under both
                // pre_goods_price and goods_price. Without mPayInfo only paylist changes.
                payMgr.mPayInfo.put("payliststr", array.length() == 0 ? "not" : array.toString());
                payMgr.mPayInfo.put("pre_goods_price", obj.optString("goods_price"));
                payMgr.mPayInfo.put("pre_goods_name", obj.optString("goods_name"));
                payMgr.mPayInfo.put("goods_price", obj.optString("goods_price"));
            }
        }
        return result;
    }

    public static EGUserInfo parserLoginJson(String json) {
        EGUserInfo info = new EGUserInfo();
        JSONObject obj = read(json);
        // The code is set before the result is checked, so a nonzero server code is returned as is
        // with no fields filled.
        info.code = codeOf(json, obj);
        if (info.code == 0) {
            JSONObject user = obj.optJSONObject("result");
            // Code 0 without a result object is downgraded to -1 so callers never read empty user
            // fields as a login.
            if (user == null) {
                info.code = -1;
                return info;
            }
            info.uid = user.optString("uid");
            info.longUid = user.optString("long_uid");
            info.token = user.optString("token");
            // account stays null when the key is absent, unlike the other strings, which become
            // "".
            info.account = user.has("account") ? user.optString("account") : null;
            // Each flag is true only for the number 1; absent or other values give false.
            info.isRegistEvent = user.optInt("is_regist") == 1;
            info.emailBound = user.optInt("email_bound") == 1;
            info.accountBound = user.optInt("account_bound") == 1;
            info.visitor = user.optInt("is_visitor") == 1;
        }
        return info;
    }

    public static BindInfo parseBindInfoJson(String json) {
        JSONObject obj = read(json);
        int code = codeOf(json, obj);
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Any nonzero code yields an empty map along with that code.
        if (code == 0) {
            JSONObject bound = obj.optJSONObject("result");
            if (bound != null) {
                Iterator<String> keys = bound.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, bound.optString(key));
                }
            }
        }
        return new BindInfo(code, map);
    }

    public static AdvInfo parseAdvJson(String json) {
        JSONObject obj = read(json);
        int code = codeOf(json, obj);
        // A code 0 answer without a result object keeps code 0 but has a null url.
        JSONObject result = code == 0 ? obj.optJSONObject("result") : null;
        return new AdvInfo(code, result != null ? result.optString("url") : null);
    }

    public static ActInfo parseActPage(String json) {
        JSONObject obj = read(json);
        int code = codeOf(json, obj);
        JSONObject result = code == 0 ? obj.optJSONObject("result") : null;
        return new ActInfo(code, result != null ? result.optString("url") : null);
    }

    // third_pay goes to EGPreference's third-pay setting, every other key to its cfg params
    public static void parserSyncCfg(String json, Activity activity) {
        JSONObject obj = read(json);
        // Nothing is saved unless the code is 0 and result is an object; settings saved earlier
        // are then left as they were.
        if (codeOf(json, obj) != 0 || obj.optJSONObject("result") == null) {
            EGUtil.log(TAG, "parserSyncCfg failed " + json);
            return;
        }
        JSONObject cfg = obj.optJSONObject("result");
        Iterator<String> keys = cfg.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Example: {"third_pay":"1","x":"2"} saves the third-pay setting "1" and the cfg param
            // x as "2".
            if (key.equals("third_pay")) {
                EGPreference.setCfgThirdPay(activity, cfg.optString(key));
            } else {
                EGPreference.setCfgParams(activity, key, cfg.optString(key));
            }
        }
    }

    public static void parserGoogleKeyJson(String json, Activity activity) {
        JSONObject obj = read(json);
        if (codeOf(json, obj) == 0) {
            // A missing result saves "" as the key.
            EGPreference.setGoogleKey(activity, obj.optString("result"));
        } else {
            EGUtil.log(TAG, "parserGoogleKeyJson failed " + json);
        }
    }

    // the server's check of a Google purchase: true when it accepted it
    public static boolean parserGGJson(String json, Activity activity) {
        JSONObject obj = read(json);
        int code = codeOf(json, obj);
        EGUtil.log(TAG, "parserGGJson code " + code);
        return code == 0;
    }

    public static EGPayMgr.Purchase parserPurchaseJson(String json) {
        EGPayMgr.Purchase purchase = new EGPayMgr.Purchase();
        JSONObject obj = read(json);
        int code = codeOf(json, obj);
        JSONObject good = code == 0 ? obj.optJSONObject("result") : null;
        // As with login, code 0 without a result object becomes -1.
        if (code == 0 && good == null) {
            code = -1;
        }
        if (good != null) {
            purchase.mEGGoodsId = good.optString("good_id");
            purchase.mPID = good.optString("product_id");
            purchase.mPName = good.optString("product_name");
        }
        purchase.code = code;
        return purchase;
    }

    // fb id -> cp uid of the players the server knows
    public static Map<String, String> parseGetFbCpUid(String json) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject obj = read(json);
        // Failure of any kind gives an empty map, never null.
        JSONObject ids = codeOf(json, obj) == 0 ? obj.optJSONObject("result") : null;
        if (ids != null) {
            Iterator<String> keys = ids.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, ids.optString(key));
            }
        }
        return map;
    }
}
