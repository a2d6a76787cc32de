// Stand-in for com.google.android.gms.auth.GoogleAuthException (Google sign-in), named at run time
// by the served Drive client. The stand-in sign-in never throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
