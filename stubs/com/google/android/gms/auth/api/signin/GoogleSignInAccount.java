package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account. Sign-in is not rebuilt.
 */
public class GoogleSignInAccount {
}
