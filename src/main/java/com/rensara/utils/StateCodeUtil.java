package com.rensara.utils;

import android.content.Context;

/**
 * The message for a server answer code: string eg_state_code_<code> (eg_state_code_m<n> for -n),
 * else eg_state_code_default, which shows the code.
 */
public class StateCodeUtil {

    public static String getStringByCode(Context context, int code) {
        String name = code < 0 ? "eg_state_code_m" + (-code) : "eg_state_code_" + code;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier("eg_state_code_default", "string",
                    context.getPackageName());
            return context.getResources().getString(id, code);
        }
        return context.getResources().getString(id);
    }
}
