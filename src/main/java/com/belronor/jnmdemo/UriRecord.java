package com.belronor.jnmdemo;

import android.app.Activity;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

/**
 * An NDEF URI record (well known type "U", or an absolute URI), shown as a TextView holding the URI.
 */
public class UriRecord implements ParsedNdefRecord {

	private final Uri uri;

	private UriRecord(Uri uri) {
		this.uri = uri;
	}

	public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset) {
		TextView tv = new TextView(activity);
		tv.setText(uri.toString());
		return tv;
	}

	public static boolean isUri(NdefRecord record) {
		// toUri gives null for a record too short to hold a URI
		return ((record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_URI))
				|| record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) && record.toUri() != null;
	}

	// NdefRecord.toUri expands the prefix code of a "U" record.
	public static UriRecord parse(NdefRecord record) {
		return new UriRecord(record.toUri());
	}
}
