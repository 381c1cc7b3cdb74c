/*
 * Event keys for onAdjustEvent; EigPlatform.onSdkOk sends FIRST_OPEN on first launch only.
 */
package com.talmevex.imp;

public class AdjustConstants {
    public static final String FIRST_OPEN="trjp2w";
    public static final String PURCHASES="viyg83";
}
