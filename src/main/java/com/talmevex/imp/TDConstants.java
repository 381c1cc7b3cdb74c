/*
 * Event names; EigPlatform.onSdkOk sends APP_OPEN on every launch.
 */
package com.talmevex.imp;

public class TDConstants {
    public static final String APP_OPEN="onCreate";
    public static final String PAY_FINISH="Pay_firstFinish";
}
