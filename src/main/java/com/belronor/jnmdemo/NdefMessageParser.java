package com.belronor.jnmdemo;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an NDEF message into the records this app shows: text and URI. Other records are left out.
 */
public class NdefMessageParser {

	private NdefMessageParser() {
	}

	public static List<ParsedNdefRecord> parse(NdefMessage message) {
		List<ParsedNdefRecord> elements = new ArrayList<ParsedNdefRecord>();
		for (NdefRecord record : message.getRecords()) {
			if (TextRecord.isText(record)) {
				elements.add(TextRecord.parse(record));
			} else if (UriRecord.isUri(record)) {
				elements.add(UriRecord.parse(record));
			}
		}
		return elements;
	}
}
