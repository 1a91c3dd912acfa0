// Stand-in for Play services' SignInOptions (play-services-base); OooO0oO is the default options.
package com.google.android.gms.signin;

public final class SignInOptions {
    public static final SignInOptions OooO0oO = new SignInOptions();
}
