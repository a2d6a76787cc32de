package com.belronor.jnmdemo;

import android.app.Activity;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * An NDEF text record (well known type "T"), shown as a TextView holding its text.
 */
public class TextRecord implements ParsedNdefRecord {

	private final String text;

	private TextRecord(String text) {
		this.text = text;
	}

	public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset) {
		TextView tv = new TextView(activity);
		tv.setText(text);
		return tv;
	}

	public static boolean isText(NdefRecord record) {
		return record.getTnf() == NdefRecord.TNF_WELL_KNOWN
				&& Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
	}

	// Payload: a status byte (bit 7 set for UTF-16, bits 0-5 the length of the language code),
	// the language code, then the text.
	public static TextRecord parse(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (payload.length == 0) {
			return new TextRecord("");
		}
		Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
		int start = Math.min(1 + (payload[0] & 0x3F), payload.length);
		return new TextRecord(new String(payload, start, payload.length - start, charset));
	}
}
