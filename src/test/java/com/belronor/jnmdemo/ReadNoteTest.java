/*
 * Robolectric tests of read_note, the screen that shows one saved note. Notes are inserted
 * straight into the database through Notes.add and then opened with the same extras the lists
 * send. The tests check the rendered text and its highlight spans, the share intents wrapped in a
 * chooser, the text-to-speech handshake, the calendar intent, the copy written to external
 * storage, and the PDF. The PDF is built off the main thread, so those tests poll a flag or the
 * latest dialog before checking. Native graphics mode makes the test bitmaps real images.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Showing a note; share, calendar and read aloud; saving to SD; the PDF through its dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadNoteTest {

	/** Opens read_note with the extras the lists send (search.java). */
	static read_note open(long id, String highlight) {
		// Copies columns 1, 3 and 4 of the row into the extras that read_note expects.
		Cursor c = Notes.db().query("tbl_main", null, "_id=?", new String[] { Long.toString(id) }, null, null, null);
		c.moveToFirst();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), read_note.class);
		// The record number travels as a string, not a long.
		i.putExtra("record_number", Long.toString(id));
		i.putExtra("date_it", c.getString(1));
		i.putExtra("keyName1", c.getString(3));
		i.putExtra("stars_number", c.getString(4));
		// The extra is added only when a term is given; read_note then marks every match of it.
		if (highlight != null)
			i.putExtra("highlight", highlight);
		c.close();
		return Robolectric.buildActivity(read_note.class, i).setup().get();
	}

	private static Intent chosen(ShadowActivity a, int item) {
		a.clickMenuItem(item);
		// The menu item starts a chooser, so the share intent itself is the one wrapped in its
		// EXTRA_INTENT.
		return a.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/" + path);
	}

	@Test
	public void showsCategoryStarsTodoReminderAndSearchTermOrTellsOfDeletedNote() {
		long id = Notes.add("Buy milk, more milk", "20240105", "todo", "#FF0000Shop");
		ContentValues v = new ContentValues();
		v.put("num_stars", 2);
		// Only the part before "delimiter" is shown as the reminder label, as the rem_text check
		// proves.
		v.put("extra1", "Reminder set for 1-2-2099 at 10:00delimiter4070946000000");
		Notes.db().update("tbl_main", v, "_id=?", new String[] { Long.toString(id) });
		// "Milk" differs in case from the note text, yet two spans are expected, so matching
		// ignores case and marks each occurrence.
		read_note a = open(id, "Milk");

		Spanned text = (Spanned) ((TextView) a.findViewById(R.id.TextView02)).getText();
		// The text is "Category " plus the name without its colour prefix, a blank line, and then
		// the note.
		assertEquals("Category Shop\n\nBuy milk, more milk", text.toString());
		BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
		assertEquals(2, marks.length);
		for (BackgroundColorSpan m : marks)
			assertEquals("milk", text.subSequence(text.getSpanStart(m), text.getSpanEnd(m)).toString());
		// The stored stars value, 2, sets how many stars the bar has, not its rating.
		assertEquals(2, ((RatingBar) a.findViewById(R.id.RatingBar_read)).getNumStars());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_todo).getVisibility());
		assertEquals("Reminder set for 1-2-2099 at 10:00", ((TextView) a.findViewById(R.id.rem_text)).getText().toString());

		// Record 99999 is not in the table, so the screen shows a toast and finishes.
		Intent gone = new Intent(a, read_note.class).putExtra("record_number", "99999").putExtra("date_it", "")
				.putExtra("keyName1", "").putExtra("stars_number", "5");
		read_note b = Robolectric.buildActivity(read_note.class, gone).setup().get();
		assertEquals("The note was deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());

		// With no extras at all, the screen sends the user to start_screen and closes.
		read_note none = Robolectric.buildActivity(read_note.class).setup().get(); // no note named
		assertEquals(start_screen.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertTrue(none.isFinishing());
	}

	@Test
	public void sharesTextAttachmentsOrBothReadsAloudAndAddsToCalendar() throws Exception {
		long id = Notes.add("Trip notes", "20240105", "none", "extra2");
		// Writes the picture and its ".PNG" preview; the attachment checks below expect the
		// picture's path only.
		File pic = Notes.picture(id, "pic.jpg", 40, 20);
		read_note a = open(id, null);
		ShadowActivity sa = shadowOf(a);

		Intent text = chosen(sa, R.id.send_share_text_only);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("Trip notes", text.getStringExtra(Intent.EXTRA_TEXT));
		Intent files = chosen(sa, R.id.send_share_attachments);
		assertEquals(pic.getPath(), ((Uri) files.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Intent both = chosen(sa, R.id.send_share_note);
		assertEquals("Trip notes", both.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(pic.getPath(), ((Uri) both.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		sa.clickMenuItem(R.id.read_note);
		Intent check = sa.getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// A passing voice-data check makes the activity create a TextToSpeech, and the speech
		// begins once the engine reports success.
		sa.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
		assertEquals("Trip notes", tts.getLastSpokenText());
		// Stopping speech both stops the engine and shuts it down.
		sa.clickMenuItem(R.id.stop_speech);
		assertTrue(tts.isStopped());
		assertTrue(tts.isShutdown());

		sa.clickMenuItem(R.id.g_cal);
		Intent event = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		// The event starts at the note's saved time, "2024, Jan 05, 9:00 AM", in the local time
		// zone.
		assertEquals(new GregorianCalendar(2024, 0, 5, 9, 0).getTimeInMillis(), event.getLongExtra("beginTime", 0));
		// After this, starting an activity that nothing resolves fails, and read_note turns that
		// failure into the toast checked below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		sa.clickMenuItem(R.id.g_cal);
		assertEquals("No compatible calendar was found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesNoteTextAndAttachmentsToSd() throws Exception {
		Notes.mounted();
		long id = Notes.add("Trip notes", "20240105", "none", "Work");
		Notes.picture(id, "pic.jpg", 40, 20);
		read_note a = open(id, null);
		shadowOf(a).clickMenuItem(R.id.save_sd);
		// The folder name comes from the timestamp, "2024, Jan 05, 9:00 AM" becoming
		// "2024-Jan05-9.00AM", followed by "-" and the note id.
		File dir = external("Saved/2024-Jan05-9.00AM-" + id);
		assertTrue(new File(dir, "pic.jpg").isFile());
		// note.txt holds the timestamp, the category, a blank line, and then the note text.
		assertEquals("2024, Jan 05, 9:00 AM\nWork\n\nTrip notes", new String(Files.readAllBytes(new File(dir, "note.txt").toPath())));
		assertEquals("Note saved to " + dir, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pdfOptionsDialogWritesThePdfToSd() throws Exception {
		long id = Notes.add("Line one<br>Line two", "20240105", "none", "Work");
		Notes.picture(id, "pic.jpg", 40, 20);
		read_note a = open(id, null);
		shadowOf(a).clickMenuItem(R.id.Create_PDF);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		// List item 1 chooses the SD card over email.
		options.getListView().performItemClick(null, 1, 1); // Save PDF to SD card, instead of email
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Polls flag_pdf for up to 30 s while the worker builds the file, then sleeps and idles so
		// the result dialog it posts is shown.
		for (long end = System.currentTimeMillis() + 30000; !a.flag_pdf && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("PDF created", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		byte[] pdf = Files.readAllBytes(external("PDF/2024-Jan05-9.00AM-" + id + ".pdf").toPath());
		// Every PDF file starts with the bytes "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4));
	}

	private static void pdfAsked(read_note a) throws Exception {
		shadowOf(a).clickMenuItem(R.id.Create_PDF);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		options.getListView().performItemClick(null, 1, 1); // Save PDF to SD card, instead of email
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Done once the latest dialog is neither the options dialog nor a progress dialog, which
		// means the result dialog is up; Notes.await gives up after 20 s.
		Notes.await(() -> ShadowDialog.getLatestDialog() != options && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	@Test
	public void pdfLeavesOutUnreadablePicturePlacesTextUnderTallestAndEndsItsWaitOnFailure() throws Exception {
		Notes.mounted();
		long id = Notes.add(TabletTest.longLine(), "20240105", "none", "Work");
		Notes.picture(id, "tall.jpg", 40, 200);
		Notes.picture(id, "short.jpg", 40, 100);
		// A preview file whose bytes are not an image and which has no picture beside it; the PDF
		// must still be created.
		Files.write(external("notes/" + id + "/gone.jpg.PNG").toPath(), new byte[] { 1, 2 }); // no picture in it
		read_note a = open(id, null);
		pdfAsked(a);
		assertEquals("PDF created", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		String pdf = TabletTest.pdf(external("PDF/2024-Jan05-9.00AM-" + id + ".pdf"));
		assertEquals(3, TabletTest.pages(pdf)); // header, pictures and "first"; the long line alone; "after"
		assertTrue(pdf.contains("[after] TJ"));
		float gap = TabletTest.gapUnderPictures(pdf); // 10 points under the tallest picture
		assertTrue("" + gap, gap > 0 && gap < 10);

		// Removes the PDF folder and puts a plain file in its place, so the second run cannot
		// create the folder.
		File dir = external("PDF");
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
		Files.write(dir.toPath(), new byte[0]); // the PDF folder cannot be made
		pdfAsked(a);
		assertEquals("Error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// After the failure, no progress dialog may be left showing.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}
}
