// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignIn. Test hook:
// setSignedInAccount(new GoogleSignInAccount(id, name)) makes the next Google sign-in answer with that account;
// null (or never set) answers as cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    public static void setSignedInAccount(GoogleSignInAccount signedInAccount) {
        account = signedInAccount;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }
}
