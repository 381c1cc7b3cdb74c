/*
 * Finds resource ids and values by name and type in the app's own package through
 * Resources.getIdentifier, so callers name resources as strings; every public method goes through
 * getId.
 */
package com.rensara.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by name in the app's own package.
 */
public class RUtils {

    /**
     * getIdentifier gives 0 when no resource has that name and type; the id getters return that 0
     * as is, while getString, getDrawable and getColor pass it to Resources, which throws
     * Resources.NotFoundException for id 0.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getId(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        // The themed getDrawable overload exists from API 21 on.
        return context.getResources().getDrawable(getDrawId(context, name), context.getTheme());
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getId(context, name, "color"));
    }
}
