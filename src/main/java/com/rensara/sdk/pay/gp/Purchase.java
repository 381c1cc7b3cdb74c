/*
 * Holds a Google purchase's original JSON and its signature, which PayGooglePayActivity passes to
 * the server for verification; both are fixed at construction.
 */
package com.rensara.sdk.pay.gp;

/**
 * Google购买结果, 交给服务端校验
 */
public class Purchase {
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
