package com.rensara.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a result code and a map of bound accounts. LoginBandAllFragment reads the map with
 * account-type keys "0", "2" and "4" to get the bound names.
 */
public class BindInfo {
    private int code;
    /**
     * Starts as an empty insertion-ordered map, so a null constructor argument still leaves
     * getBindInfoMap non-null.
     */
    private Map<String, String> bindInfoMap = new LinkedHashMap<String, String>();

    public BindInfo(int code, Map<String, String> bindInfoMap) {
        this.code = code;
        if (bindInfoMap != null) {
            this.bindInfoMap = bindInfoMap;
        }
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getBindInfoMap() {
        return bindInfoMap;
    }

}
