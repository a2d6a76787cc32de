// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (Google sign-in), named at
// run time by the served Drive client: a sign-in failure the user can mend through getIntent().
// The stand-in sign-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
