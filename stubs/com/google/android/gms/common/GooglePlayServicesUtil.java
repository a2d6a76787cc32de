// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services
// sign-in). There is no Play services to check for: the stand-in sign-in is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
