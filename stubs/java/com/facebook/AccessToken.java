// Stand-in for Facebook sign-in's com.facebook.AccessToken. Test hook: setCurrentAccessToken(new AccessToken(userId,
// name)) makes the next Facebook sign-in answer with that account; null (or never set) answers as cancelled.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final String name;

    public AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
