/*
 * Pairs a result code with a URL. Both are set once in the constructor and read only through
 * getters.
 */
package com.rensara.sdk.bean;

public class ActInfo {
    private int code;
    private String url;

    public ActInfo(int code, String url) {
        this.code = code;
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

}
