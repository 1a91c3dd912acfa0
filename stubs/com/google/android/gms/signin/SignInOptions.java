// Stand-in for Play services' SignInOptions (play-services-base); DEFAULT is the default options.
package com.google.android.gms.signin;

public final class SignInOptions {
    public static final SignInOptions DEFAULT = new SignInOptions();
}
