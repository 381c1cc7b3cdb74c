/*
 * Event names that EigPlatform.onSdkOk logs: install once, open every launch.
 */
package com.talmevex.imp;

public class FBConstants {
    public static final String APP_INSTALL="App Installs";
    public static final String APP_OPEN="Firstopen";
}
