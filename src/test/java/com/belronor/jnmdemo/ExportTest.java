package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The search results' export screen (WorkSheetSample): text, PDF, multimedia folder and zip. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/** The Intent that search's export item sends for the notes containing text. */
	static Intent selection(String text) {
		// The range 0 to 99999999 covers every yyyyMMdd date, and the empty filters leave only the
		// search text.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), search.class).putExtra("date_search_from", "0")
				.putExtra("date_search_to", "99999999").putExtra("search_it1", text).putExtra("todo", "")
				.putExtra("stars_it", "").putExtra("cat_it", "").putExtra("blank", "blank");
		search s = Robolectric.buildActivity(search.class, i).setup().get();
		shadowOf(s).clickMenuItem(R.id.export_selection);
		// The Intent is returned, not started, so the caller decides when to build the export
		// screen.
		return shadowOf(s).getNextStartedActivity();
	}

	private WorkSheetSample a;
	private long walk, read;

	@Before
	public void twoNotes() {
		Notes.mounted();
		walk = Notes.add("walk", "20240102", "todo", "#FF0000Work");
		read = Notes.add("read", "20240101", "none", "extra2");
		a = Robolectric.buildActivity(WorkSheetSample.class, selection("")).setup().get();
	}

	private Intent sent() throws InterruptedException {
		// Waits for the chooser, then returns the send Intent it wraps in EXTRA_INTENT.
		Notes.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static File file(Uri u) {
		// Works for file Uris, whose path is the file's path on disk.
		return new File(u.getPath());
	}

	@Test
	public void textFileEmailBodyAndAttachment() throws Exception {
		final TextView result = (TextView) a.findViewById(R.id.export_result);
		a.findViewById(R.id.export_button).performClick();
		// The export writes off the main thread, so the test polls until the result text appears.
		Notes.await(() -> result.getText().length() > 0);
		assertTrue(result.getText().toString().startsWith("Exported 2 Notes to"));
		File[] files = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/Export").listFiles();
		// the export closes its file just after it reports (and after it starts the e-mail app)
		Notes.await(() -> files[0].length() > 0);
		String text = new String(Files.readAllBytes(files[0].toPath()));
		assertTrue(text, text.startsWith("ToDo\tWork\t\t") && text.contains("walk\n\n\t\t\t") && text.contains("read"));

		a.findViewById(R.id.external_text_text).performClick();
		a.findViewById(R.id.export_button).performClick();
		Intent body = sent();
		assertEquals(Intent.ACTION_SEND, body.getAction());
		// With this option the notes go into the e-mail body instead of a file.
		assertTrue(body.getStringExtra(Intent.EXTRA_TEXT).contains("walk"));

		a.findViewById(R.id.external_text).performClick();
		a.findViewById(R.id.export_button).performClick();
		File attached = file((Uri) sent().getParcelableExtra(Intent.EXTRA_STREAM));
		// The attachment is written in the background, so the test waits until its length matches
		// the first export before comparing contents.
		Notes.await(() -> attached.length() == text.length());
		String sentText = new String(Files.readAllBytes(attached.toPath()));
		assertEquals(text, sentText);
	}

	@Test
	public void noteWithoutCategoryIsExportedAsText() throws Exception {
		Intent export = selection(""); // search's list, made first, fails on a note without category
		Notes.add("plain", "20240103", "none", null);
		a = Robolectric.buildActivity(WorkSheetSample.class, export).setup().get();
		final TextView result = (TextView) a.findViewById(R.id.export_result);
		a.findViewById(R.id.export_button).performClick();
		Notes.await(() -> result.getText().length() > 0);
		// The note added without a category is counted with the other two.
		assertTrue(result.getText().toString(), result.getText().toString().startsWith("Exported 3 Notes to"));
		a.findViewById(R.id.external_text_text).performClick();
		a.findViewById(R.id.export_button).performClick();
		assertTrue(sent().getStringExtra(Intent.EXTRA_TEXT).contains("plain"));
	}

	// (the PDF saved to the SD card or printed is drawn by android.graphics.pdf.PdfDocument, which
	// Robolectric does not run)
	@Test
	public void pdfByEmailAndToDriveGoThroughTheMultiNoteExport() throws Exception {
		a.findViewById(R.id.external_PDF).performClick();
		a.findViewById(R.id.export_PDF_button).performClick();
		// The PDF goes to the e-mail app as an attachment named "Exported_...".
		Intent mail = sent();
		File attached = file((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(attached.getName().startsWith("Exported_"));
		// The first four bytes must be the PDF header.
		assertEquals("%PDF", new String(Files.readAllBytes(attached.toPath()), 0, 4));

		a.findViewById(R.id.gdrive_pdf).performClick();
		a.findViewById(R.id.export_PDF_button).performClick();
		Notes.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent drive = shadowOf(a).getNextStartedActivity();
		assertEquals(gdrive_backup.class.getName(), drive.getComponent().getClassName());
		// The Drive option hands the PDF to gdrive_backup with the same extras the Drive test
		// uses, and the named file must not be empty.
		assertTrue(new File(drive.getStringExtra("folder_name"), drive.getStringExtra("save_gdrive")).length() > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
	public void multiNotePdfLeavesOutUnreadablePictureAndPutsOverTallLineOnItsOwnPage() throws Exception {
		// The note's text comes from TabletTest.longLine, with a plain category that has no colour
		// code.
		long id = Notes.add(TabletTest.longLine(), "20240105", "none", "Work");
		Notes.picture(id, "tall.jpg", 40, 200);
		Notes.picture(id, "short.jpg", 40, 100);
		Files.write(new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + id + "/gone.jpg.PNG").toPath(),
				new byte[] { 1, 2 }); // no picture in it
		// Searching for "first" exports only the note just added.
		a = Robolectric.buildActivity(WorkSheetSample.class, selection("first")).setup().get();
		a.findViewById(R.id.external_PDF).performClick();
		a.findViewById(R.id.export_PDF_button).performClick();
		String pdf = TabletTest.pdf(file((Uri) sent().getParcelableExtra(Intent.EXTRA_STREAM)));
		// The unreadable preview is left out without failing the export, and the over-tall line
		// gets a page of its own.
		assertEquals(3, TabletTest.pages(pdf)); // header, pictures and "first"; the long line alone; "after"
		assertTrue(pdf.contains("[after] TJ"));
		float gap = TabletTest.gapUnderPictures(pdf); // 10 points under the tallest picture
		assertTrue("" + gap, gap > 0 && gap < 10);
	}

	@Test
	public void multimediaFolderAndZipHoldEveryNote() throws Exception {
		for (long id : new long[] { walk, read }) {
			File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + id);
			dir.mkdirs();
			// Each note gets an attachment and a .PNG preview beside it.
			Files.write(new File(dir, "p" + id + ".jpg").toPath(), new byte[] { 1, 2 });
			Files.write(new File(dir, "p" + id + ".jpg.PNG").toPath(), new byte[] { 3 });
		}
		a.findViewById(R.id.external_full).performClick();
		a.findViewById(R.id.export_button21).performClick();
		Intent mail = sent();
		// The zip comes back as the first Uri of the EXTRA_STREAM list.
		ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(file(uris.get(0)))) {
			for (ZipEntry e : java.util.Collections.list(zip.entries()))
				names.add(e.getName().substring(e.getName().lastIndexOf('/') + 1));
		}
		java.util.Collections.sort(names);
		// Both lists are sorted before comparing: one note.txt per note and each attachment, with
		// no .PNG preview.
		assertEquals(List.of("note.txt", "note.txt", "p" + walk + ".jpg", "p" + read + ".jpg").stream().sorted()
				.collect(java.util.stream.Collectors.toList()), names);
	}
}
