/*
 * Runs the backup and restore screens against a LocalDriveServer started on a fresh local port for
 * each test, and inspects or seeds that server through the test's own Drive client. startServer
 * must run before the screen is built: it keeps the server's files in the temporary folder and
 * publishes the server's address through the "drive.root" property. pickAccount answers the
 * account chooser each screen opens, and Notes.await with dialogTitled or the latest toast waits
 * for the result of work the screens do off the main thread. stopServer runs after every test,
 * stops any server and clears both properties so that no test sees another's server.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import drive.LocalDriveServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Full backup to Drive and restore from it, and a note's file saved to Drive, against the local Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
	/**
	 * JUnit gives each test a new directory and deletes it afterwards, so every test starts with
	 * an empty Drive store and its own scratch zips.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Stays null in a test that never starts a server, which is why stopServer checks it before
	 * stopping.
	 */
	private LocalDriveServer server;
	/**
	 * Built with no request initializer, so its requests carry no credentials; the tests use it
	 * only to list, insert and download directly.
	 */
	private Drive drive; // the test's own view of the server

	/**
	 * Binding to port 0 lets the operating system choose an unused port; the socket is closed
	 * again so that the port can be handed to the server, or left empty on purpose.
	 */
	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private void startServer() throws IOException {
		// The server's storage goes under the per-test temporary folder, so files uploaded in one
		// test never show up in another.
		System.setProperty("drive.dir", tmp.newFolder("drive").getPath());
		int port = freePort();
		server = new LocalDriveServer();
		server.start(port);
		// The same root URL reaches the app through the property and the test's client below, so
		// both sides talk to this one server; the trailing slash makes it a root that request
		// paths are appended to.
		System.setProperty("drive.root", "http://127.0.0.1:" + port + "/");
		drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null)
				.setRootUrl(System.getProperty("drive.root")).build();
	}

	/**
	 * Runs whether the test passes or fails, so a failed test cannot leave a running server or
	 * stale properties behind.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		// Also clears a root set by a test without a server, such as the unreachable-port test.
		System.clearProperty("drive.root");
		System.clearProperty("drive.dir");
	}

	/** The account chooser the screen opened returns the Google account, as Android does. */
	private static void pickAccount(Activity a) {
		// The account is registered with the shadow AccountManager first, so the name and type
		// sent back below match an account the screen can look up.
		shadowOf(AccountManager.get(a)).addAccount(new Account("me@example.com", "com.google"));
		// Robolectric records a started-for-result activity in two queues; this takes the chooser
		// from the for-result queue.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// Draining the chooser from the plain queue too keeps later getNextStartedActivity calls,
		// such as the one the restore test makes, from returning the chooser instead of the next
		// screen.
		shadowOf(a).getNextStartedActivity(); // the same chooser
		// The chooser's reply carries both the account name and the account type extras.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent()
				.putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
	}

	/**
	 * Returns false when no dialog exists yet or the latest one was dismissed, so it can be polled
	 * safely by Notes.await; the title is compared as plain text.
	 */
	private static boolean dialogTitled(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
	}

	/** The files the server keeps in the folder of that title. */
	private List<File> inFolder(String title) throws IOException {
		// The first query finds folders by exact title; only the first match is used. When there
		// is none, the empty list is returned as is, so a size assertion of zero still holds.
		List<File> folders = drive.files().list()
				.setQ("title = '" + title + "' and mimeType = 'application/vnd.google-apps.folder' and trashed = false").execute().getItems();
		if (folders.isEmpty())
			return folders;
		// The second query lists the children of that folder through the "in parents" clause,
		// leaving out trashed files.
		return drive.files().list().setQ("'" + folders.get(0).getId() + "' in parents and trashed = false").execute().getItems();
	}

	private static java.io.File notes() {
		// The notes root on external storage; each note's attachments sit in a subfolder named by
		// its id, as the id + "/a.txt" paths below show.
		return new java.io.File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/");
	}

	private static void write(java.io.File f, String text) throws IOException {
		// The note's folder is created first, because FileWriter cannot create missing parent
		// directories.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void fullBackupUploadsZipIntoBackupFolderAndRecordsTheDate() throws Exception {
		Notes.mounted();
		startServer();
		long id = Notes.add("backed up", "20240105", "none", "extra2");
		write(new java.io.File(notes(), id + "/a.txt"), "attached");

		// setup() takes the screen through create, start and resume; by then it has opened the
		// account chooser that pickAccount answers.
		gdrive_backup a = Robolectric.buildActivity(gdrive_backup.class).setup().get();
		pickAccount(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Backup now
		// The upload runs off the main thread, so the test polls until the success dialog is shown
		// rather than checking at once.
		Notes.await(() -> dialogTitled("Backed up to"));

		List<File> backups = inFolder("JournalNotesBackup");
		assertEquals(1, backups.size());
		// The title must be "Backup ", four digits, three word characters, two digits, an
		// underscore, four digits, then " Notes Demo.zip"; the file's title is the failure
		// message, so a mismatch shows what was uploaded.
		assertTrue(backups.get(0).getTitle(), backups.get(0).getTitle().matches("Backup \\d{4}\\w{3}\\d{2}_\\d{4} Notes Demo\\.zip"));
		List<String> entries = new ArrayList<String>();
		// The zip is downloaded from the server through its download URL and its entry names are
		// read one by one.
		ZipInputStream zip = new ZipInputStream(download(backups.get(0)));
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
			entries.add(e.getName());
		zip.close();
		// containsAll allows other entries, but the database copy and the attachment, named by its
		// path under the notes folder, must both be there.
		assertTrue(entries.toString(), entries.containsAll(Arrays.asList("notes_backup.db", id + "/a.txt")));

		// The settings field is compared in yyyyMMdd form and polled, so the test does not depend
		// on it being written before the dialog appears.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Notes.await(() -> today.equals(int4()));
	}

	@Test
	public void fullBackupStopsWhenTheNotesCannotAllBeCopied() throws Exception {
		Notes.mounted();
		startServer();
		long id = Notes.add("backed up", "20240105", "none", "extra2");
		write(new java.io.File(notes(), id + "/a.txt"), "attached");
		// an attachment that can no longer be opened
		java.nio.file.Files.createSymbolicLink(new java.io.File(notes(), id + "/b.jpg").toPath(), new java.io.File(notes(), id + "/gone.jpg").toPath());

		gdrive_backup a = Robolectric.buildActivity(gdrive_backup.class).setup().get();
		pickAccount(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for either outcome keeps the test from hanging if the backup wrongly succeeds;
		// the assertions then require the toast and no uploaded file.
		Notes.await(() -> ShadowToast.getTextOfLatestToast() != null || dialogTitled("Backed up to"));
		assertEquals("Backup incomplete do not use for restore", ShadowToast.getTextOfLatestToast());
		assertTrue(inFolder("JournalNotesBackup").isEmpty());
	}

	private InputStream download(File f) throws IOException {
		// Fetches the file's content with the test client's request factory, so no account is
		// involved.
		return drive.getRequestFactory().buildGetRequest(new GenericUrl(f.getDownloadUrl())).execute().getContent();
	}

	private static String int4() {
		// Reads the settings row with _id 1 as a string; the row must exist, since moveToFirst's
		// result is not checked.
		Cursor c = Notes.db().query("tbl_settings1", new String[] { "int4" }, "_id = 1", null, null, null, null);
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	@Test
	public void backupIsIncompleteWhenDriveCannotBeReached() throws Exception {
		Notes.mounted();
		// freePort has just released this port, so connecting to it is refused; no server is
		// started, and stopServer only clears the property.
		System.setProperty("drive.root", "http://127.0.0.1:" + freePort() + "/"); // nothing listens there
		gdrive_backup a = Robolectric.buildActivity(gdrive_backup.class).setup().get();
		pickAccount(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Notes.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The connection failure is reported with a "Connection closed - " prefix and the screen
		// finishes itself.
		assertEquals("Connection closed - Backup incomplete do not use for restore", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void restoreListsBackupsAndRestoresTheChosenOne() throws Exception {
		Notes.mounted();
		startServer();
		// a backup as gdrive_backup makes it: the database copy and the notes' folders
		long id = Notes.add("from the backup", "20240105", "none", "extra2");
		java.io.File made = tmp.newFolder("made");
		// The live database file is copied after the note was added, so the backup's database
		// holds that note.
		java.nio.file.Files.copy(RuntimeEnvironment.getApplication().getDatabasePath("jnmd.db").toPath(), new java.io.File(made, "notes_backup.db").toPath());
		write(new java.io.File(made, id + "/a.txt"), "attached");
		java.io.File zip = new java.io.File(tmp.getRoot(), "Backup 2024Jan05_0900 Notes Demo.zip");
		// The same zipDirectory the backup uses lays out the zip, with the database copy and the
		// note folder at its root.
		gdrive_backup.zipDirectory(made, zip);
		// Deleting every note after the copy means the single matching row found at the end can
		// only come from the restore.
		Notes.db().delete("tbl_main", null, null);
		File folder = drive.files().insert(new File().setTitle("JournalNotesBackup").setMimeType("application/vnd.google-apps.folder")).execute();
		// The older file is empty and uploaded first; the list the screen shows puts the test's
		// real backup at position 1, as asserted.
		java.io.File older = tmp.newFile("Backup 2023Dec01_0900 Notes Demo.zip");
		for (java.io.File f : new java.io.File[] { older, zip })
			drive.files().insert(new File().setTitle(f.getName()).setParents(Arrays.asList(new ParentReference().setId(folder.getId()))),
					new FileContent("*.*", f)).execute();

		gdrive_restore r = Robolectric.buildActivity(gdrive_restore.class).setup().get();
		pickAccount(r);
		Notes.await(() -> dialogTitled("Select backup file"));
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, select.getListView().getCount());
		assertEquals(zip.getName(), select.getListView().getItemAtPosition(1));
		// The backup at position 1 is chosen before the positive button starts the restore.
		select.getListView().performItemClick(null, 1, 1);
		select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download happens off the main thread; when it ends the screen starts gd_restore,
		// whose Intent is popped below.
		Notes.await(() -> shadowOf(r).peekNextStartedActivity() != null);

		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(gd_restore.class.getName(), next.getComponent().getClassName());
		// gd_restore is built from that Intent so it runs the actual restore from the downloaded
		// file.
		gd_restore g = Robolectric.buildActivity(gd_restore.class, next).setup().get();
		Notes.await(() -> g.isFinishing());
		assertEquals("Restored 1 Notes", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Notes.count("plain_text = 'from the backup'"));
		assertTrue(new java.io.File(notes(), id + "/a.txt").exists());
	}

	@Test
	public void restoreOfAnEntryWithoutContentIsCancelled() throws Exception {
		Notes.mounted();
		startServer();
		// A folder-type file named like the backup folder is created first, so the screen's folder
		// search finds it.
		File folder = drive.files().insert(new File().setTitle("JournalNotesBackup").setMimeType("application/vnd.google-apps.folder")).execute();
		// a Google document kept in the backup folder: Drive gives it no download link
		drive.files().insert(new File().setTitle("Backup notes").setMimeType("application/vnd.google-apps.document")
				.setParents(Arrays.asList(new ParentReference().setId(folder.getId())))).execute();

		gdrive_restore r = Robolectric.buildActivity(gdrive_restore.class).setup().get();
		pickAccount(r);
		Notes.await(() -> dialogTitled("Select backup file"));
		// No item is clicked, so the positive button acts on whatever entry the list has by
		// default, which here is the document.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Notes.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The missing download link ends the restore with this toast, and the screen finishes.
		assertEquals("Connection closed - Restore cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
	}

	@Test
	public void noteFileIsSavedToDrive() throws Exception {
		Notes.mounted();
		startServer();
		// The note file is written where the export screen keeps its text exports.
		java.io.File export = new java.io.File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/Export/Text");
		write(new java.io.File(export, "notes.txt"), "first note");
		Intent save = new Intent(RuntimeEnvironment.getApplication(), gdrive_backup.class)
				.putExtra("save_gdrive", "notes.txt").putExtra("folder_name", export.getPath()); // as WorkSheetSample sends it

		// With the save_gdrive extra the screen uploads that one file instead of making a full
		// backup.
		gdrive_backup a = Robolectric.buildActivity(gdrive_backup.class, save).setup().get();
		pickAccount(a);
		Notes.await(() -> dialogTitled("Note saved to"));

		// The file lands in a folder titled "Notes Demo", not in the backup folder.
		List<File> saved = inFolder("Notes Demo");
		assertEquals(1, saved.size());
		assertEquals("notes.txt", saved.get(0).getTitle());
		assertEquals("text/plain", saved.get(0).getMimeType());
		assertEquals("first note", new String(download(saved.get(0)).readAllBytes(), "UTF-8"));
		// After the upload the local export file is gone.
		assertFalse(new java.io.File(export, "notes.txt").exists());
	}
}
