/*
 * Stores device ids two ways: through SharedPreferences with saveString and getString, and as
 * key=value lines in a properties file that updateFileByKey and getFileByKey read and write whole.
 * The file lives in the files folder of the context held by EGSDKImpl, so that SDK object must
 * have its context before the file methods run.
 */
package com.rensara.utils;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Device ids: kept in SharedPreferences, and (updateFileByKey) in a file in the app's files folder.
 */
public class EGFileUtils {

    private static final String TAG = "EGFileUtils";

    public static final String EG_SDK_ADID = "eg_sdk_adid";
    public static final String EG_SDK_DEVICEID = "eg_sdk_deviceid";

    private static final String PREF_NAME = "eg_sdk_file";
    private static final String FILE_NAME = "eg_sdk_ids.properties";

    /**
     * Writes with apply, so getString sees the value at once while the disk write finishes later.
     */
    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Writes key=value into the ids file; a null value removes the key.
     */
    public static synchronized void updateFileByKey(String key, String value) {
        // Reads the whole file, changes one key and rewrites every entry, so the class lock keeps
        // two concurrent updates from losing each other's key.
        Properties props = readFile();
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        try (OutputStream out = new FileOutputStream(getFile())) {
            props.store(out, null);
        } catch (IOException e) {
            EGUtil.log(TAG, "updateFileByKey " + key + " " + e);
        }
    }

    /**
     * The value saved by updateFileByKey, "" when none.
     */
    public static synchronized String getFileByKey(String key) {
        return readFile().getProperty(key, "");
    }

    private static File getFile() {
        return new File(EGSDKImpl.getInstance().getContext().getFilesDir(), FILE_NAME);
    }

    private static Properties readFile() {
        Properties props = new Properties();
        File file = getFile();
        // A missing file counts as an empty set, so the first update creates it and getFileByKey
        // returns "" until then.
        if (!file.exists()) {
            return props;
        }
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            EGUtil.log(TAG, "readFile " + e);
        }
        return props;
    }
}
