// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;

    /**
     * This constructor is public here, while the SDK's class has no public constructor.
     */
    public GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
