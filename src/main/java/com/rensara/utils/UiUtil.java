package com.rensara.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loading dialog and toasts. Each call posts to the UI thread itself and ignores a null activity
 * (the loading dialog also a finishing one), so it may be called from the network threads.
 */
@SuppressWarnings("deprecation")
public class UiUtil {

    /* one loading dialog per activity; touched on the UI thread only */
    private static final Map<Activity, ProgressDialog> mLoadings = new WeakHashMap<>();

    public static void showLoading(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ProgressDialog dialog = mLoadings.get(activity);
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setMessage(RUtils.getString(activity, "eg_string_loading"));
                    dialog.setCancelable(false);
                    mLoadings.put(activity, dialog);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public static void dissmissLoading(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = mLoadings.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public static void showToast(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
