/*
 * Exercises the tablet screen, a list with the picked note shown beside it, and its PDF export.
 * note stores a note with a star count and optionally a small JPEG in the note's folder. export
 * ticks the PDF options, starts the export and waits for the result dialog. pdf turns the written
 * file into searchable text by inflating each stream and decoding its hex strings, and pages and
 * gapUnderPictures then scan that text. The tests assert page counts, which parts were included,
 * and the follow-up actions offered by the result dialog.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The picked note beside the list; its PDF (parts chosen, long text over pages) and what to do with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletTest {

	/**
	 * Stars are stored as text. With picture set, a 40 by 30 JPEG goes into the note's own folder,
	 * named by its id under external storage, where the screen lists its files.
	 */
	static long note(String text, String date, String category, int stars, boolean picture) throws Exception {
		Notes.mounted();
		long id = Notes.add(text, date, "none", category);
		ContentValues v = new ContentValues();
		v.put("num_stars", Integer.toString(stars));
		Notes.db().update("tbl_main", v, "_id=?", new String[] { Long.toString(id) });
		if (picture) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + id + "/");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.JPG"))) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return id;
	}

	@Test
	public void pickedNoteShowsBesideTheList() throws Exception {
		long older = note("<p>older</p>", "20240103", "Work", 2, true);
		note("<p>newer</p>", "20240105", "extra2", 2, false);
		tablet a = Robolectric.buildActivity(tablet.class, ListsTest.blank(tablet.class)).setup().get();
		TextView text = (TextView) a.findViewById(R.id.tablet_text);
		// The newer note is shown on opening, and the list puts it above the older one, which sits
		// at position 1; the HTML tags are not shown.
		assertEquals("newer", text.getText().toString().trim());
		ListView lv = a.getListView();
		assertEquals(2, lv.getAdapter().getCount());

		// Clicking position 1 with the older note's id replaces the shown text, date and file
		// list.
		lv.performItemClick(ListsTest.row(lv, 1), 1, older);
		// The shown text is prefixed with the category line, and the note's own text ends it.
		assertTrue(text.getText().toString().startsWith("Category Work"));
		assertTrue(text.getText().toString().trim().endsWith("older"));
		assertEquals("2024, Jan 03, 9:00 AM", ((TextView) a.findViewById(R.id.tablet_date)).getText().toString());
		// There is one child view for the one picture in the older note's folder.
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.tablet_files)).getChildCount());
	}

	/**
	 * Presses OK, then runs the main looper so the click's posted work finishes.
	 */
	static void press(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks the PDF options (email, Drive, date, images, category, stars), presses OK, waits for "PDF created". */
	static AlertDialog export(tablet a, boolean... want) throws Exception {
		shadowOf(a).clickMenuItem(R.id.Create_PDF);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the list laid out, ticks shown
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView lv = d.getListView();
		// performItemClick toggles a check, so only the options whose state differs from what is
		// wanted are clicked, whatever the defaults are.
		for (int i = 0; i < want.length; i++) {
			if (lv.isItemChecked(i) != want[i]) lv.performItemClick(null, i, i);
		}
		press(d);
		// Polls for up to 400 × 50 ms, about 20 seconds, while the options dialog or a progress
		// dialog is still the latest. The sleep gives the export thread time to work, and idle
		// runs what it posts.
		for (int i = 0; i < 400 && (ShadowDialog.getLatestDialog() == d || ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("PDF created", shadowOf(done).getTitle().toString());
		return done;
	}

	/** The PDF's objects, its content streams inflated, their hex strings as text. */
	static String pdf(File f) throws Exception {
		// ISO-8859-1 maps each byte to one char and back, so stream bytes survive the round trip
		// through String and regex.
		String raw = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		StringBuilder all = new StringBuilder(raw);
		// The lazy DOTALL match takes each stream body up to the next endstream; the optional \r
		// lets either line ending follow the keyword.
		Matcher m = Pattern.compile("stream\r?\n(.*?)endstream", Pattern.DOTALL).matcher(raw);
		while (m.find()) {
			Inflater inf = new Inflater();
			inf.setInput(m.group(1).getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Inflating stops when the stream ends or the input runs out; a stream that is not
			// deflate data keeps what was inflated so far.
			try {
				while (!inf.finished() && !inf.needsInput()) out.write(buf, 0, inf.inflate(buf));
			} catch (java.util.zip.DataFormatException notFlate) { // the picture
			}
			// The inflated content is appended after the raw file, so later searches see both the
			// object dictionaries and the drawing operators.
			all.append(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
		}
		// Each uppercase hex string is replaced by its bytes as text, for example <414243> becomes
		// ABC.
		Matcher hex = Pattern.compile("<([0-9A-F]+)>").matcher(all);
		StringBuffer text = new StringBuffer();
		while (hex.find()) {
			// Two hex digits make one byte, and integer division drops an odd trailing digit: 5
			// digits give 2 bytes.
			byte[] b = new byte[hex.group(1).length() / 2];
			for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.group(1).substring(2 * i, 2 * i + 2), 16);
			// quoteReplacement keeps any $ or \ in the decoded text from being read as a group
			// reference.
			hex.appendReplacement(text, Matcher.quoteReplacement(new String(b, StandardCharsets.ISO_8859_1)));
		}
		return hex.appendTail(text).toString();
	}

	static int pages(String pdf) {
		// The \b and (?!s) keep /Pages from matching, and limit -1 keeps a trailing empty piece,
		// so pieces minus one equals matches: text holding "/Type /Page" twice splits into 3
		// pieces, giving 2.
		return pdf.split("/Type /Page\\b(?!s)", -1).length - 1;
	}

	@Test
	public void pdfHoldsChosenPartsSpansPagesAndOffersEmailDriveOk() throws Exception {
		StringBuilder text = new StringBuilder();
		// Builds 150 lines, each separated by a br tag, long enough to run past the first page.
		for (int i = 1; i <= 150; i++) text.append("line ").append(i).append(" of a long note<br>");
		long id = note(text.toString(), "20240103", "Work", 2, true);
		tablet a = Robolectric.buildActivity(tablet.class, ListsTest.blank(tablet.class)).setup().get();
		// The PDF's name is built from the note's date and time followed by its id.
		File file = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/2024-Jan03-9.00AM-" + id + ".pdf");

		// The flags follow export's order: email on, Drive off, and the date, images, category and
		// stars all on.
		AlertDialog done = export(a, true, false, true, true, true, true);
		String pdf = pdf(file);
		assertEquals(3, pages(pdf)); // the long text goes on over two more pages
		// The header line joins the date, the category and the stars, here two as "**".
		assertTrue(pdf.contains("[2024, Jan 03, 9:00 AM - Work   **]"));
		// Each line's number appears as its own TJ operand, so finding all 150 shows that the page
		// breaks dropped nothing.
		for (int i = 1; i <= 150; i++) assertTrue(pdf.contains("[" + i + "] TJ")); // no line lost between pages
		assertTrue(pdf.contains("/Subtype /Image"));
		// The email action starts a chooser whose wrapped send intent streams the PDF's file URI.
		press(done); // Email PDF
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file).toString(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// Deleting the file makes the next check read only what the second export wrote.
		file.delete();
		done = export(a, false, true, false, false, false, false);
		pdf = pdf(file);
		assertFalse(pdf.contains("Work"));
		assertFalse(pdf.contains("/Subtype /Image"));
		press(done); // Save PDF to Google Drive
		Intent drive = shadowOf(a).getNextStartedActivity();
		assertEquals(gdrive_backup.class.getName(), drive.getComponent().getClassName());
		// The folder and file name extras rebuild the PDF's path.
		assertEquals(file, new File(drive.getStringExtra("folder_name"), drive.getStringExtra("save_gdrive")));

		// With neither email nor Drive ticked, the result dialog offers only OK, which closes it.
		done = export(a, false, false, true, false, false, false);
		assertEquals("OK", done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(done);
		assertFalse(done.isShowing());
	}

	/** A note "first", a line of words taller than a page, then "after"; the header (date) is shown. */
	static String longLine() {
		StringBuilder text = new StringBuilder("first<br>");
		// 1500 words make one line too tall for a page, between the short lines first and after.
		for (int i = 0; i < 1500; i++) text.append("word ");
		return text.append("<br>after").toString();
	}

	/** Points from the foot of the lowest picture down to the baseline of the line "first". */
	static float gapUnderPictures(String pdf) {
		// Starting at Float.MAX_VALUE means any picture lowers foot; with no picture drawn the gap
		// stays huge and the caller's check fails.
		float foot = Float.MAX_VALUE;
		// This matches a picture's placement matrix "w 0 0 h x y cm"; group 1 is y, the picture's
		// bottom edge. PDF y grows upward, so foot minus the baseline is the distance down to the
		// text.
		Matcher m = Pattern.compile("[\\d.]+ 0 0 [\\d.]+ [\\d.]+ ([\\d.]+) cm").matcher(pdf);
		while (m.find()) foot = Math.min(foot, Float.parseFloat(m.group(1)));
		// The Tm operand just before the TJ drawing first is taken as first's baseline y.
		m = Pattern.compile("([\\d.]+) Tm\\s+\\[first\\] TJ").matcher(pdf);
		assertTrue(m.find());
		return foot - Float.parseFloat(m.group(1));
	}

	@Test
	public void pdfLeavesOutUnreadablePictureAndPutsOverTallLineOnItsOwnPage() throws Exception {
		long id = note(longLine(), "20240103", "Work", 2, false);
		// Notes.picture makes tall.jpg for the note, and beside it a two-byte file with a picture
		// extension is written; the gap check below needs at least one picture drawn.
		Files.write(Notes.picture(id, "tall.jpg", 40, 200).toPath().resolveSibling("gone.JPG"), new byte[] { 1, 2 }); // no picture in it
		tablet a = Robolectric.buildActivity(tablet.class, ListsTest.blank(tablet.class)).setup().get();
		File file = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/2024-Jan03-9.00AM-" + id + ".pdf");

		// Only the date and images are ticked, so the header holds the date.
		export(a, false, false, true, true, false, false);
		String pdf = pdf(file);
		assertEquals(3, pages(pdf)); // header, picture and "first"; the long line alone; "after"
		assertTrue(pdf.contains("[after] TJ"));
		float gap = gapUnderPictures(pdf); // the text starts 10 points under the picture, not a header line lower
		// The message shows the measured gap if the check fails.
		assertTrue("" + gap, gap > 0 && gap < 10);
	}
}
