/*
 * Wraps an org.json JSONObject for messages between the page and native code. The setters catch
 * JSONException and print the stack trace. The getters return defaults (0, 0.0, "" or an empty
 * list) when a key is missing or has the wrong type, so callers see no checked exception.
 * getJsonStr serializes the whole object, which LdUtil.callJs sends to the page.
 */
package com.talmevex.imp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdJson {
    private JSONObject _jo;

    public LdJson() {
        _jo = new JSONObject();
    }

    public void addInt(final String k, final int v) {
        try {
            _jo.put(k, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addStrBase64(final String k, String v) {
        try {
            // v is encoded with the platform default charset and decoded back as UTF-8, then the
            // default-charset bytes are passed to Base64.encode; a null v throws
            // NullPointerException, which is not caught here.
            byte[] bytes = v.getBytes();
            try {
                v = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            _jo.put(k, Base64.encode(v.getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addStrArr(final String k, final ArrayList<String> v) {
        try {
            JSONArray arr = new JSONArray();
            // A null list throws NullPointerException; elements keep their order in the JSON
            // array.
            for(int i=0;i<v.size();i++)
            {
                arr.put(v.get(i));
            }
            _jo.put(k, arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addIntArr(final String k, final ArrayList<Integer> v) {
        try {
            JSONArray arr = new JSONArray();
            for(int i=0;i<v.size();i++)
            {
                // intValue unboxes each element, so a null element throws NullPointerException.
                arr.put(v.get(i).intValue());
            }
            _jo.put(k, arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void addStr(final String k, final String v) {
        try {
            // With org.json, a null v removes k instead of storing a value.
            _jo.put(k, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addJsonStr(String v){
        try {
            // The whole string is parsed before any key is copied, so malformed input merges
            // nothing. Copied keys overwrite existing ones: {"cmd":"a"} merged with
            // {"cmd":"b","x":1} gives {"cmd":"b","x":1}.
            JSONObject t = new JSONObject(v);
            Iterator iterator =t.keys();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                Object value =t.get(key);
                _jo.put(key,value);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getInt(final String k) {
        int ret = 0;
        try {
            // org.json coerces here, so a numeric string such as "12" returns 12.
            ret = _jo.getInt(k);
        } catch (JSONException e) {
        }
        return ret;
    }

    public double getDouble(final String k) {
        double ret = 0.0;
        try {
            ret = _jo.getDouble(k);
        } catch (JSONException e) {
        }
        return ret;
    }

    public String getStr(final String k) {
        String ret = "";
        try {
            // org.json coerces non-string values to text, so a stored 5 comes back as "5".
            ret = _jo.getString(k);
        } catch (JSONException e) {
        }
        return ret;
    }

    public List<String> getStrArr(final String k) {
        List<String> ret = new ArrayList<String>();
        try {
            // A missing key gives an empty list. A value that is not an array, or a bad element
            // partway through, is caught and returns whatever was collected so far.
            if(_jo.has(k))
            {
                JSONArray arr = _jo.getJSONArray(k);
                for(int i=0;i<arr.length();i++)
                {
                    // Each element is logged as it is read.
                    LdUtil.log(arr.getString(i));
                    ret.add(arr.getString(i));
                }
            }
        } catch (JSONException e) {
            LdUtil.log("getStrArr error");
            e.printStackTrace();
        }
        return ret;
    }

    public List<Integer> getIntArr(final String k) {
        List<Integer> ret = new ArrayList<Integer>();
        try {
            if(_jo.has(k))
            {
                JSONArray arr = _jo.getJSONArray(k);
                for(int i=0;i<arr.length();i++)
                {
                    ret.add(arr.getInt(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getJsonStr() {
        return _jo.toString();
    }
}
