/*
 * Robolectric tests that drive the note screens with synthetic touches, menu clicks and intents,
 * then check the intents started, toasts, text spans, files and table rows left behind. The swipe,
 * read, click and spans helpers build the input and read back state, and rows are seeded through
 * Notes. The print test installs two shadows: ShadowPrint captures the adapter the app hands to
 * PrintManager, and ShadowPdf answers the native PdfDocument calls. The test then calls the
 * adapter's onLayout and onWrite itself. The file-server test writes a file under external storage
 * and fetches it over local HTTP while a wifi_server activity exists.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Swipe between notes, the formatting layer, an NFC tag, print, the file server. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * Sends down, move and up events 20 ms apart, all at y=200, so the screen sees one horizontal
	 * drag. For example, fromX 300 and toX 20 put the move at 160 and make a leftward swipe, while
	 * 20 to 300 makes a rightward one.
	 */
	private static void swipe(Activity a, float fromX, float toX) {
		// All three events share this down time, so they form a single gesture; only the event
		// time advances.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * Opens read_note for a row id, passed as a string in record_number. date_it and stars_number
	 * carry arbitrary values, and no assertion here depends on them.
	 */
	private static read_note read(long id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), read_note.class);
		i.putExtra("record_number", Long.toString(id));
		i.putExtra("date_it", "x");
		i.putExtra("stars_number", "5");
		// setup() runs the activity through create, start and resume, so touch events can be
		// dispatched right away.
		return Robolectric.buildActivity(read_note.class, i).setup().get();
	}

	/**
	 * Three notes on consecutive days. From the middle one, a left swipe opens the later note and
	 * a right swipe the earlier. From the last one, a left swipe only shows the "End" toast.
	 */
	@Test
	public void swipeOpensNextAndPreviousNoteByDateAndEndAtTheEnds() {
		long first = Notes.add("one", "20240101", "none", "extra2");
		long mid = Notes.add("two", "20240102", "none", "extra2");
		long last = Notes.add("three", "20240103", "none", "extra2");
		read_note a = read(mid);
		swipe(a, 300, 20); // left: the next note, with its own date
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Long.toString(last), next.getStringExtra("record_number"));
		// The started intent carries the next note's own formatted date, not the "x" that read()
		// put on the current screen.
		assertEquals("2024, Jan 03, 9:00 AM", next.getStringExtra("date_it"));
		// Each swipe gets a fresh screen, so each started intent is read from that screen's own
		// shadow.
		read_note b = read(mid);
		swipe(b, 20, 300); // right: the previous note
		assertEquals(Long.toString(first), shadowOf(b).getNextStartedActivity().getStringExtra("record_number"));
		read_note c = read(last);
		swipe(c, 300, 20);
		assertEquals("End", ShadowToast.getTextOfLatestToast());
		// Null means the swipe at the end started no activity.
		assertEquals(null, shadowOf(c).getNextStartedActivity());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Returns the spans of the given type that overlap the range in the field's current text.
	 */
	private static <T> T[] spans(EditText t, int from, int to, Class<T> kind) {
		return t.getText().getSpans(from, to, kind);
	}

	// the colour swatches of the picker: plain Views with a click listener
	private static void swatches(View v, java.util.List<View> found) {
		// Depth-first walk in child order. Only objects whose class is exactly View and that have
		// a click listener are collected, so the dialog's buttons and text views are skipped and
		// found.get(0) is the first swatch laid out.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				swatches(((ViewGroup) v).getChildAt(i), found);
		} else if (v.getClass() == View.class && v.hasOnClickListeners()) {
			found.add(v);
		}
	}

	/**
	 * Gestures open and close the sliding formatting layer. Its buttons then apply bold, italic,
	 * underline and colour to the selection, remove all three kinds of span, and start numbered
	 * and bulleted lists.
	 */
	@Test
	public void gesturesOpenFormattingLayerWhoseButtonsStyleTheSelection() {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		SlidingLayer layer = (SlidingLayer) a.findViewById(R.id.list_bkcat1bold);
		EditText t = (EditText) a.findViewById(R.id.EditText01);
		// The layer starts closed, so the swipes below prove they open and close it.
		assertFalse(layer.isOpened());
		swipe(a, 300, 20);
		assertTrue(layer.isOpened());
		swipe(a, 20, 300);
		assertFalse(layer.isOpened());
		long now = SystemClock.uptimeMillis();
		// Two down/up pairs at the same point, 100 ms apart, make a double tap, which reopens the
		// layer after the right swipe closed it.
		for (long t0 : new long[] { now, now + 100 }) { // double tap
			a.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 200, 0));
			a.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30, MotionEvent.ACTION_UP, 100, 200, 0));
		}
		assertTrue(layer.isOpened());

		// Word offsets in this text: "bold" 0–4, "italic" 5–11, "under" 12–17, "red" 18–21, "rest"
		// 22–26. Each selection below covers exactly one word.
		t.setText("bold italic under red rest");
		t.setSelection(0, 4);
		click(a, R.id.bolds);
		t.setSelection(5, 11);
		click(a, R.id.italics);
		t.setSelection(12, 17);
		click(a, R.id.underlines);
		assertEquals(Typeface.BOLD, spans(t, 0, 4, StyleSpan.class)[0].getStyle());
		assertEquals(Typeface.ITALIC, spans(t, 5, 11, StyleSpan.class)[0].getStyle());
		assertEquals(1, spans(t, 12, 17, UnderlineSpan.class).length);

		t.setSelection(18, 21);
		click(a, R.id.colors);
		// The colours button opens an AlertDialog, which getLatestDialog returns.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		java.util.List<View> found = new java.util.ArrayList<View>();
		swatches(picker.getWindow().getDecorView(), found);
		found.get(0).performClick(); // the first swatch: red
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, so the colour span exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ForegroundColorSpan red = spans(t, 18, 21, ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		// The span covers exactly the selection 18..21 and does not spread into " rest".
		assertEquals(18, t.getText().getSpanStart(red));
		assertEquals(21, t.getText().getSpanEnd(red));

		// 0..21 covers all four styled words, so after removal no style, underline or colour span
		// may remain there.
		t.setSelection(0, 21);
		click(a, R.id.removes);
		assertEquals(0, spans(t, 0, 21, StyleSpan.class).length + spans(t, 0, 21, UnderlineSpan.class).length
				+ spans(t, 0, 21, ForegroundColorSpan.class).length);

		Editable e = t.getText();
		t.setSelection(e.length());
		click(a, R.id.nlist);
		e.insert(t.getSelectionEnd(), "milk\n");
		e.insert(t.getSelectionEnd(), "eggs");
		click(a, R.id.nlist);
		click(a, R.id.blist);
		e.insert(t.getSelectionEnd(), "tea");
		assertEquals("bold italic under red rest\n\t1. milk\n\t2. eggs\n\n\t\u2022  tea", e.toString());
	}

	/**
	 * A text tag read by the scanner screen becomes the text of a new note, both while the app is
	 * open and when the system starts the scanner cold.
	 */
	@Test
	public void nfcTextTagEndsUpInTheNewNote() {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		// The nfc menu item starts ForegroundDispatch, and that intent builds the scanning screen.
		shadowOf(a).clickMenuItem(R.id.nfc);
		ActivityController<ForegroundDispatch> scan = Robolectric.buildActivity(ForegroundDispatch.class,
				shadowOf(a).getNextStartedActivity()).setup();
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new Parcelable[] { new NdefMessage(NdefRecord.createTextRecord("en", "Door 4")) });
		// newIntent delivers the tag as if it arrived while the scanner was in front.
		scan.newIntent(tag);
		Intent back = shadowOf(scan.get()).getNextStartedActivity();
		assertEquals(start_screen1.class.getName(), back.getComponent().getClassName());

		start_screen1 b = Robolectric.buildActivity(start_screen1.class, back).setup().get();
		// The note text is "NFC tag " followed by the record's text. trim drops surrounding
		// whitespace such as the trailing newline seen at the end of the test.
		assertEquals("NFC tag Door 4", ((EditText) b.findViewById(R.id.EditText01)).getText().toString().trim());
		shadowOf(b).clickMenuItem(R.id.save_it);
		assertEquals(1, Notes.count("plain_text LIKE ?", "%NFC tag Door 4%"));

		// the app closed: the system hands the tag to the screen its manifest names
		Intent touched = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setPackage(b.getPackageName());
		// For this package, the manifest resolves ACTION_TECH_DISCOVERED to ForegroundDispatch.
		assertEquals(ForegroundDispatch.class.getName(),
				b.getPackageManager().queryIntentActivities(touched, 0).get(0).activityInfo.name);
		// The same NDEF messages are copied, so the cold start reads the same "Door 4" record.
		touched.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, tag.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
		ForegroundDispatch cold = Robolectric.buildActivity(ForegroundDispatch.class, touched).setup().get();
		// Started cold, the scanner still passes the text, newline included, in the "nfc" extra.
		assertEquals("NFC tag Door 4\n", shadowOf(cold).getNextStartedActivity().getStringExtra("nfc"));
	}

	/**
	 * The tag holds a text record and a URI record. The scanner hands back one intent, and its
	 * "nfc" extra ends with the text record's line.
	 */
	@Test
	public void tagFromForegroundDispatchOpensTheNoteOnceWithTheFirstText() {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.nfc);
		ActivityController<ForegroundDispatch> scan = Robolectric.buildActivity(ForegroundDispatch.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// enableForegroundDispatch with null filters hands every tag over as TAG_DISCOVERED
		Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { new NdefMessage(
				NdefRecord.createTextRecord("en", "Door 4"), NdefRecord.createUri("http://example.com/")) });
		scan.newIntent(tag);
		Intent back = shadowOf(scan.get()).getNextStartedActivity();
		assertEquals(start_screen1.class.getName(), back.getComponent().getClassName());
		// endsWith leaves open what precedes the text line.
		assertTrue(back.getStringExtra("nfc").endsWith("NFC tag Door 4\n"));
		// A second poll finds nothing, so exactly one activity was started for the tag.
		assertEquals(null, shadowOf(scan.get()).getNextStartedActivity());
	}

	/** PrintManager with no print service behind it: keeps the adapter the app hands on. */
	@Implements(PrintManager.class)
	public static class ShadowPrint {
		/**
		 * Static so the test can reach the adapter after the click; it is reset to null before
		 * use.
		 */
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter a, PrintAttributes attributes) {
			// Keeps the adapter so the test can call onLayout and onWrite on it in place of a
			// print service.
			adapter = a;
			// No print job exists here, so null is returned.
			return null;
		}
	}

	/** PdfDocument with no PDF library behind it: its pages are written as a small stand-in file. */
	@Implements(PdfDocument.class)
	public static class ShadowPdf {
		/**
		 * Count of finished pages for this document, written out by nativeWriteTo.
		 */
		private int pages;

		@Implementation
		protected long nativeCreateDocument() {
			// The document and page handles are never read by this shadow; every method ignores
			// doc.
			return 1;
		}

		@Implementation
		protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
			return 1;
		}

		@Implementation
		protected void nativeFinishPage(long doc) {
			// Each finished page adds one, so a one-page export writes "%PDF-1.4 pages 1", as
			// asserted after the export.
			pages++;
		}

		@Implementation
		protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
			// Writes only a header and the page count to the stream and ignores chunk.
			out.write(("%PDF-1.4 pages " + pages).getBytes("UTF-8"));
		}

		/**
		 * Nothing is held, so closing has nothing to release.
		 */
		@Implementation
		protected void nativeClose(long doc) {
		}
	}

	/**
	 * Exporting the search results to PDF writes a file under JournalNotesDemo/Export/PDF. The
	 * print adapter then lays out a document with that file's name and writes that file's bytes
	 * unchanged.
	 */
	@Test
	@Config(shadows = { ShadowPrint.class, ShadowPdf.class })
	public void printOfExportedPdfWritesThatFileToThePrinter() throws Exception {
		Notes.mounted();
		Notes.add("printed words", "20240105", "none", "extra2");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkSheetSample.class);
		i.putExtra("search_it1", "");
		i.putExtra("date_search_from", "20240101");
		i.putExtra("date_search_to", "20241231");
		for (String none : new String[] { "todo", "stars_it", "cat_it" })
			i.putExtra(none, "");
		WorkSheetSample w = Robolectric.buildActivity(WorkSheetSample.class, i).setup().get();
		// Clears any adapter left by an earlier print, so the calls below use the one from this
		// export.
		ShadowPrint.adapter = null;
		click(w, R.id.print_export);
		click(w, R.id.export_PDF_button);
		// The test expects a single export, so the folder's first entry is that file.
		File pdf = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/Export/PDF").listFiles()[0];
		assertEquals("%PDF-1.4 pages 1", new String(Files.readAllBytes(pdf.toPath()), "UTF-8"));

		final PrintDocumentInfo[] laid = new PrintDocumentInfo[1];
		// Null old attributes and null extras. The callback keeps the document info for the name
		// check.
		ShadowPrint.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
				new PrintDocumentAdapter.LayoutResultCallback() {
					@Override
					public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
						laid[0] = info;
					}
				}, null);
		// The print document is named after the exported file.
		assertEquals(pdf.getName(), laid[0].getName());
		File printed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
		final PageRange[][] written = new PageRange[1][];
		// A real descriptor in the cache folder receives what onWrite copies.
		ParcelFileDescriptor to = ParcelFileDescriptor.open(printed,
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
		ShadowPrint.adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, to, new CancellationSignal(),
				new PrintDocumentAdapter.WriteResultCallback() {
					@Override
					public void onWriteFinished(PageRange[] pages) {
						written[0] = pages;
					}
				});
		// The adapter reports that all pages were written and copies the exported bytes as they
		// are.
		assertArrayEquals(new PageRange[] { PageRange.ALL_PAGES }, written[0]);
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
	}

	/**
	 * Returns the body when the status is 200 and otherwise the status as text, such as "404", so
	 * callers compare one string either way.
	 */
	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:48103" + path).openConnection();
		try {
			if (c.getResponseCode() != 200)
				return Integer.toString(c.getResponseCode());
			InputStream in = c.getInputStream();
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			// Runs on both return paths, so no connection stays open between requests.
			c.disconnect();
		}
	}

	/**
	 * While a wifi_server activity exists, GET returns a file from the app's notes folder under
	 * either of two folder names, and 404 for a path outside that folder.
	 */
	@Test
	public void fileServerAnswersGetWithFileFromTheAppFolder() throws Exception {
		Notes.mounted();
		// The note folder notes/7 with a.txt gives the requests below a known file and body.
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/7");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"))) {
			out.write("attachment".getBytes("UTF-8"));
		}
		// The activity is destroyed in the finally block whether or not the requests pass.
		ActivityController<wifi_server> c = Robolectric.buildActivity(wifi_server.class).setup();
		try {
			assertEquals("attachment", get("/JournalNotesDemo/notes/7/a.txt"));
			assertEquals("attachment", get("/NotesApp/notes/7/a.txt")); // the PC program's name for the folder
			assertEquals("404", get("/notes/7/a.txt")); // outside the app's folder
		} finally {
			c.destroy();
		}
	}
}
