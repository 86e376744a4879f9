package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in for Google Sign-In. Sign-in is not rebuilt: there is always one signed-in account.
 */
public class GoogleSignIn {

    /**
     * Never null here, unlike Google Sign-In.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return new GoogleSignInAccount();
    }
}
