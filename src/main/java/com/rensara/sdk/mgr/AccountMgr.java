/*
 * Keeps the saved accounts as an in-memory list mirrored to SharedPreferences as one JSON array,
 * with index 0 treated as the default account. The list is read once when the singleton is
 * created, and every change rewrites the whole array. When EGSDKImpl has no activity, reads and
 * writes skip storage. EGLoginMgr uses the default account's new_pwd for silent login.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的EG账号列表 (SharedPreferences 中的 JSON), 第一个为默认账号
 */
public class AccountMgr {
    private static AccountMgr mInstance;
    private static final String TAG = "AccountMgr";
    private static final String PREF_NAME = "eg_sdk_accounts";
    private static final String KEY_ACCOUNTS = "accounts";

    public List<Account> mAccounts = new ArrayList<>();

    public static AccountMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AccountMgr();
            // load runs only on first creation, so storage is read once; if no activity is
            // available at that moment the list starts empty and is not read again.
            mInstance.load();
        }
        return mInstance;
    }

    public static class Account {
        public String account;
        public String new_pwd;
        public String old_pwd;
        public String type;
    }

    public Account getDefault() {
        // Returns null when no account is saved.
        return mAccounts.isEmpty() ? null : mAccounts.get(0);
    }

    /**
     * 添加为默认账号 (同名的旧记录被替换)
     */
    public synchronized void addDefault(Account item) {
        // Walking backwards keeps the indexes valid while removing, so re-adding an existing
        // account name moves it to the front instead of duplicating it.
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            if (mAccounts.get(i).account.equals(item.account)) {
                mAccounts.remove(i);
            }
        }
        mAccounts.add(0, item);
        save();
    }

    public synchronized void setDefault(int position) {
        // Position 0 is already the default and out-of-range positions are ignored; for [A, B, C]
        // and position 2 the list becomes [C, A, B].
        if (position > 0 && position < mAccounts.size()) {
            mAccounts.add(0, mAccounts.remove(position));
            save();
        }
    }

    public synchronized void delDefaultPwd() {
        Account item = getDefault();
        if (item != null) {
            // Clearing both passwords makes EGLoginMgr.login open the login screen instead of
            // signing in silently, since that path needs a non-empty new_pwd.
            item.new_pwd = "";
            item.old_pwd = "";
            save();
        }
    }

    private SharedPreferences getPref() {
        Activity context = EGSDKImpl.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences pref = getPref();
        if (pref == null) {
            return;
        }
        try {
            // A missing key reads as an empty array; if a JSON error occurs, entries parsed before
            // it stay in the list.
            JSONArray array = new JSONArray(pref.getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Account item = new Account();
                // optString yields an empty string for an absent field.
                item.account = obj.optString("account");
                item.new_pwd = obj.optString("new_pwd");
                item.old_pwd = obj.optString("old_pwd");
                item.type = obj.optString("type");
                mAccounts.add(item);
            }
        } catch (JSONException e) {
            EGUtil.log(TAG, "load accounts " + e);
        }
    }

    private void save() {
        SharedPreferences pref = getPref();
        if (pref == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (Account item : mAccounts) {
                JSONObject obj = new JSONObject();
                obj.put("account", item.account);
                obj.put("new_pwd", item.new_pwd);
                obj.put("old_pwd", item.old_pwd);
                obj.put("type", item.type);
                array.put(obj);
            }
        } catch (JSONException e) {
            EGUtil.log(TAG, "save accounts " + e);
        }
        // apply writes asynchronously; the array is written even if building it failed part way,
        // holding the entries added before the error.
        pref.edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }
}
