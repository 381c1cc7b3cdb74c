package com.rensara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests (code 200 for the game's own request) and the dialog
 * that sends the player to the app's settings after a permission was denied for good.
 */
public class PermissionUtils {

    public static final String[] perForSdStore = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final int REQUEST_CODE_CP = 200;

    public static boolean hasSelfPermissions(Context context, String[] permissions) {
        return getDenied(context, permissions).isEmpty();
    }

    public static boolean isGrantResult(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system would still show its request for one of the permissions, false when
     * they were denied for good.
     */
    public static boolean shouldShowReqRationale(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the permissions not yet granted; the answer comes with request code 200.
     */
    public static void showCpFirstReqPerDilog(Activity activity, String[] perList) {
        List<String> denied = getDenied(activity, perList);
        if (!denied.isEmpty() && Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE_CP);
        }
    }

    /**
     * Builds (does not show) the dialog whose button opens the app's settings page.
     */
    public static AlertDialog showResumeDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(RUtils.getString(activity, "eg_string_per_resume_title"));
        builder.setMessage(RUtils.getString(activity, "eg_string_per_resume_msg"));
        builder.setCancelable(false);
        builder.setPositiveButton(RUtils.getString(activity, "eg_string_per_resume_setting"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
        return builder.create();
    }

    /**
     * True when every permission is granted; else requests the missing ones through the fragment
     * and returns false.
     */
    public static boolean requestPermission(Fragment fragment, Activity activity, String[] permissions,
                                            int requestCode) {
        List<String> denied = getDenied(activity, permissions);
        if (denied.isEmpty()) {
            return true;
        }
        fragment.requestPermissions(denied.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * True when granted. Denied for good shows the settings dialog.
     */
    public static boolean getRequestPermissionsResult(Fragment fragment, Activity activity,
                                                      String[] permissions, int[] grantResults) {
        if (isGrantResult(grantResults)) {
            return true;
        }
        if (!shouldShowReqRationale(activity, permissions)) {
            showResumeDialog(activity).show();
        }
        return false;
    }

    private static List<String> getDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
