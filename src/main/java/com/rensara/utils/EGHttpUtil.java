/*
 * Sends GET and form-encoded POST requests and downloads images over HttpURLConnection, turning
 * any exception or non-200 status into null. Every connection goes through open, which redirects
 * SDK host URLs to the egsdk.server property when it is set and applies the timeouts, and each
 * request method disconnects in its finally block. pingGetUrl only builds a query URL and sends
 * nothing.
 */
package com.rensara.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/*
 HTTP requests: each returns the answer's body, or null on any failure
 */
public class EGHttpUtil {
    private static final String TAG = "EGHttpUtil";
    private static final String SDK_HOST = "https://api.sdkhost.example";
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    public enum Method {GET, POST}

    // with the system property egsdk.server set, SDK server URLs go to that base instead
    private static String serverUrl(String url) {
        String server = System.getProperty("egsdk.server");
        // Example: with egsdk.server set to a base B, SDK_HOST + "/login" becomes B + "/login"; an
        // empty property or a URL on another host is left as it is.
        if (url != null && server != null && server.length() > 0 && url.startsWith(SDK_HOST)) {
            return server + url.substring(SDK_HOST.length());
        }
        return url;
    }

    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty one; keys and values are URL-encoded in UTF-8,
                // so {"a":"x y"} gives a=x+y.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    public static String pingGetUrl(String url, Map<String, String> params) {
        try {
            String query = encodeParams(params);
            if (query.length() == 0) {
                return url;
            }
            // Appends with & when the URL already has a query: "u?x=1" with {a:b} gives
            // "u?x=1&a=b"; an empty or null map returns the URL unchanged.
            return url + (url.contains("?") ? "&" : "?") + query;
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    private static HttpURLConnection open(String url) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws java.io.IOException {
        // getResponseCode sends the request and waits for the answer; any status but 200, even
        // another 2xx, gives null.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            EGUtil.log(TAG, "http " + conn.getResponseCode() + " " + conn.getURL());
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails, before the caller's finally
            // disconnects.
            in.close();
        }
    }

    public static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (Exception e) {
            EGUtil.log(TAG, "doGet " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String doPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // The body is encoded before the connection opens so its exact length can be declared;
            // setFixedLengthStreamingMode must come before getOutputStream.
            byte[] body = encodeParams(params).getBytes("UTF-8");
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readBody(conn);
        } catch (Exception e) {
            EGUtil.log(TAG, "doPost " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // downloads an image, null on failure
    public static Bitmap getBitmapforUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream yields null for data that is not an image, and that null passes
                // through as the result.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            EGUtil.log(TAG, "getBitmapforUrl " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
