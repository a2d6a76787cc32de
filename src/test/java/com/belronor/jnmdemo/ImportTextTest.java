/*
 * Before each test, three files are written at the storage root: lines.txt with one blank line
 * among three, a UTF-8 file with accented and Cyrillic lines, and a three-byte doc.pdf. choose
 * taps a file's entry in a ListActivity browser and confirms the dialog. txt_from_file makes one
 * note per non-empty line. The browsers opened from a new note's menu either copy a file into that
 * note's folder or append the file's text to the note.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A text file imported one note per line; the file browsers attach a file / insert a text file. */
@RunWith(RobolectricTestRunner.class)
public class ImportTextTest {

	@Before
	public void files() throws Exception {
		Notes.mounted();
		File sd = Environment.getExternalStorageDirectory();
		// "one", blank, "two", "three": four lines but three notes expected, so the blank line
		// adds no note.
		Files.write(new File(sd, "lines.txt").toPath(), "one\n\ntwo\nthree\n".getBytes());
		// Encoded explicitly as UTF-8, so the file bytes do not depend on the platform's default
		// charset.
		Files.write(new File(sd, "accents.txt").toPath(), "café déjà vu\nМосква\n".getBytes("UTF-8"));
		Files.write(new File(sd, "doc.pdf").toPath(), new byte[] { 1, 2, 3 });
	}

	/** Taps the browser's entry for a file at the storage root, then the dialog's OK button. */
	private static void choose(ListActivity browser, String name) {
		ListAdapter list = browser.getListView().getAdapter();
		int i = 0;
		// Entries are "/" plus the name. The search has no bound, so the name must be listed.
		while (!list.getItem(i).equals("/" + name))
			i++;
		browser.getListView().performItemClick(null, i, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted after OK, so the copy or import has happened before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void eachLineOfTheFileBecomesANote() throws Exception {
		txt_from_file t = Robolectric.buildActivity(txt_from_file.class).setup().get();
		choose(t, "lines.txt");
		// The import reports through a toast, so the test waits for one before counting rows.
		Notes.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Added 3 Notes", ShadowToast.getTextOfLatestToast());
		assertEquals(3, Notes.count(null));
		// The line "two" is stored in both plain_text and country_name.
		assertEquals(1, Notes.count("plain_text = 'two' AND country_name = 'two'"));
	}

	@Test
	public void accentedLinesOfAUtf8FileAreKept() throws Exception {
		txt_from_file t = Robolectric.buildActivity(txt_from_file.class).setup().get();
		choose(t, "accents.txt");
		Notes.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(1, Notes.count("plain_text = ?", "café déjà vu"));
		assertEquals(1, Notes.count("plain_text = ?", "Москва"));
	}

	/**
	 * Opens a new note screen with the text "see", clicks the given menu item, and returns the
	 * browser intent it started.
	 */
	private static Intent fromNewNote(int item) {
		start_screen1 s = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) s.findViewById(R.id.EditText01)).setText("see");
		shadowOf(s).clickMenuItem(item);
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void browsersAttachAFileAndInsertATextFile() throws Exception {
		Intent sent = fromNewNote(R.id.add_file);
		Activity files = Robolectric.buildActivity(AndroidFileBrowser.class, sent).setup().get();
		choose((ListActivity) files, "doc.pdf");
		// The intent's record_number names the folder the attachment is copied into.
		String id = sent.getStringExtra("record_number");
		File copy = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + id + "/doc.pdf");
		assertEquals(3, copy.length());
		// The row already holds the note text and files='file' once the attachment is chosen.
		assertEquals(1, Notes.count("_id = ? AND files = 'file' AND plain_text LIKE 'see%'", id));
		Intent edit = shadowOf(files).getNextStartedActivity();
		assertEquals(edit_screen.class.getName(), edit.getComponent().getClassName());
		assertEquals("file", edit.getStringExtra("file_flag"));
		assertEquals("doc.pdf", edit.getStringExtra("file_name"));

		sent = fromNewNote(R.id.add_text);
		Activity text = Robolectric.buildActivity(AndroidFileBrowserText.class, sent).setup().get();
		choose((ListActivity) text, "lines.txt");
		edit = shadowOf(text).getNextStartedActivity();
		// The file's text follows "see" and a newline, with each line ending in "<br>"; the blank
		// line shows as "<br><br>".
		assertEquals("see\none<br><br>two<br>three<br>", edit.getStringExtra("edit_text"));
		assertTrue(Notes.count("plain_text LIKE ?", "see%three%") == 1);

		sent = fromNewNote(R.id.add_text);
		choose((ListActivity) Robolectric.buildActivity(AndroidFileBrowserText.class, sent).setup().get(), "accents.txt");
		assertEquals(1, Notes.count("plain_text LIKE ?", "see%café déjà vu%Москва%"));
	}
}
