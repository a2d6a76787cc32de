// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google sign-in), called at run time by
// the served Drive client's GoogleAccountCredential. It signs no one in: getToken returns a fixed
// local token string, which the local Drive replacement accepts; Google's own servers would not.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	public static final String LOCAL_TOKEN = "local-stand-in-token";

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		return LOCAL_TOKEN;
	}

	// The fixed token never expires, so there is nothing to drop.
	public static void invalidateToken(Context context, String token) {
	}
}
