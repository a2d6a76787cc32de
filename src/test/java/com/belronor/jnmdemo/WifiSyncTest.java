/*
 * Acts as the desktop program against wifi_server, over loopback sockets. open fakes the Wi-Fi
 * state and address with Robolectric shadows, starts the screen, then connects to both of its
 * ports, keeping a line reader and an auto-flushing writer on the main one; ask sends one line and
 * reads one reply. leave, called directly or after each test, tears the screen down, closes both
 * sockets and drains what the server threads posted. The tests check the screen, the replies and
 * the notes table and files that the exchange changed.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Wi-Fi sync. The PC program's side is played by plain sockets on loopback: the line protocol on
 * port 38701 and the ping port 38711.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSyncTest {
	/**
	 * These fields are set by open and used by ask and leave; screen is null when there is nothing
	 * to tear down.
	 */
	private ActivityController<wifi_server> screen;
	private Socket pc, ping;
	private BufferedReader in;
	private PrintWriter out;

	private wifi_server open(boolean wifiOn) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The Wi-Fi network info is set to connected or disconnected to match wifiOn before the
		// screen reads it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(wifiOn ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, wifiOn ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The login code asserted as 15 below matches the last byte of this address.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { 10, 0, 2, 15 })); // shown only, never called
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The screen is started before connecting, since its server threads start with it.
		screen = Robolectric.buildActivity(wifi_server.class).setup();
		pc = connect(38701);
		ping = connect(38711);
		in = new BufferedReader(new InputStreamReader(pc.getInputStream()));
		// Auto-flush makes each println reach the server at once, so ask can wait for the reply.
		out = new PrintWriter(pc.getOutputStream(), true);
		return screen.get();
	}

	/** The server threads bind their ports a moment after the screen starts. */
	private static Socket connect(int port) throws Exception {
		// Tries 51 times, 100 ms apart, about 5 seconds, then rethrows the last ConnectException.
		for (int i = 0;; i++) {
			try {
				Socket s = new Socket("127.0.0.1", port);
				// The 5-second read timeout makes readLine fail rather than hang if the server
				// stops answering.
				s.setSoTimeout(5000);
				return s;
			} catch (ConnectException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Works in lockstep: one line out, then one line in.
	 */
	private String ask(String line) throws Exception {
		out.println(line);
		return in.readLine();
	}

	/** Leaves the screen, then runs (at most 50 of) the messages its threads post as they stop. */
	@After
	public void leave() throws Exception {
		// The null check lets leave run twice, once called by a test and again after it.
		if (screen == null)
			return;
		// The screen is destroyed and the sockets closed first; the sleep then gives the server
		// threads time to stop and post their last messages before the loop runs them.
		screen.pause().stop().destroy();
		screen = null;
		pc.close();
		ping.close();
		Thread.sleep(500);
		// The loop stops as soon as the looper is idle, or after 50 tasks.
		for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void screenShowsAddressAndLoginCodeOrWifiSettings() throws Exception {
		wifi_server w = open(true);
		assertEquals("15", ((TextView) w.findViewById(R.id.login_code)).getText().toString());
		assertTrue(((TextView) w.findViewById(R.id.txt0)).getText().toString().contains("10.0.2"));
		// With Wi-Fi connected, the button that leads to the Wi-Fi settings is hidden.
		assertEquals(View.GONE, w.findViewById(R.id.connect_button0).getVisibility());
		// Leaving here frees both ports, so the second open can start a new screen on them.
		leave();

		w = open(false);
		assertEquals("Wireless network disconnected", ((TextView) w.findViewById(R.id.connection_text)).getText().toString());
		assertEquals(View.GONE, w.findViewById(R.id.login_code).getVisibility());
		// Without Wi-Fi, the button opens the system Wi-Fi settings and closes the screen.
		w.findViewById(R.id.connect_button0).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(w).getNextStartedActivity().getAction());
		assertTrue(w.isFinishing());
	}

	@Test
	public void leavingFreesThePortsAndTheScreenGoesQuiet() throws Exception {
		open(true);
		leave();
		assertTrue("the screen keeps posting to itself", shadowOf(Looper.getMainLooper()).isIdle());
		// Binding both ports again would throw if either server socket were still held.
		new ServerSocket(38701).close();
		new ServerSocket(38711).close();
	}

	@Test
	public void pingIsAnswered() throws Exception {
		open(true);
		// The ping socket gets its own reader and writer; the server sends ping, and after the
		// pong2015 reply it sends ping again.
		BufferedReader p = new BufferedReader(new InputStreamReader(ping.getInputStream()));
		PrintWriter q = new PrintWriter(ping.getOutputStream(), true);
		assertEquals("ping", p.readLine());
		q.println("pong2015");
		assertEquals("ping", p.readLine());
	}

	@Test
	public void phoneSendsEachNoteWithItsAttachmentNames() throws Exception {
		long first = Notes.add("first", "20240105", "none", "Work");
		ContentValues audio = new ContentValues();
		audio.put("audio", "audio");
		Notes.db().update("tbl_main", audio, "_id=?", new String[] { Long.toString(first) });
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + first);
		dir.mkdirs();
		new File(dir, "clip.mp3").createNewFile();
		long second = Notes.add("second", "20240106", "todo", "extra2");
		open(true);

		// Each reply is one note split into fields: 0 is the id, 2 the date, 3 the text, 5 the
		// category, and 8 is media when the note has audio and none otherwise.
		String[] note = ask("xc34d3ew90000").split("xc34d3ew8");
		assertEquals(Long.toString(first), note[0]);
		assertEquals("first", note[3]);
		assertEquals("Work", note[5]);
		assertEquals("media", note[8]);
		// A second line follows each note: its id and then each attachment's name, each followed
		// by the same separator; the second note, having no files, sends just its id and one
		// separator.
		assertEquals(first + "HAgbxnw3clip.mp3HAgbxnw3", in.readLine());
		note = ask("xc34d3ew90000").split("xc34d3ew8");
		assertEquals(Long.toString(second), note[0]);
		assertEquals("20240106", note[2]);
		assertEquals("none", note[8]);
		assertEquals(second + "HAgbxnw3", in.readLine());
		// The same request returned the first note and then the second, and now returns
		// empty_record.
		assertEquals("empty_record", ask("xc34d3ew90000"));
		assertEquals("empty_record", ask("xc34d3ew9" + (second + 1))); // no note from there on
	}

	private static String pcNote(String text, String editTime) {
		return String.join("Hbanq234d", "9", text, "2024, Jan 5, 9:00 AM", "20240105", "3", "555", "Home", "todo", "none", "none",
				"none", "none", "extra3", "", editTime, "1704445200000");
	}

	@Test
	public void noteFromPcIsInsertedThenUpdatedOnlyByANewerEdit() throws Exception {
		Notes.add("phone note", "20240101", "none", "extra2");
		open(true);
		// The match question carries the 555 id and an edit time. no_match2 means no such note, so
		// the following line is inserted; edit_match2 for a newer time lets the next line update
		// it; matches for an older time leaves the note as changed on the PC.
		assertEquals("no_match2", ask("Hbanq234d-match555Swqa45ed20240105090000"));
		out.println(pcNote("from <b>PC</b>", "20240105090000"));
		assertEquals("edit_match2", ask("Hbanq234d-match555Swqa45ed20240106090000"));
		out.println(pcNote("changed on PC", "20240106090000"));
		assertEquals("matches", ask("Hbanq234d-match555Swqa45ed20240105000000"));
		out.println(pcNote("older copy", "20240105000000"));
		ask("delete345fromphone"); // answered once the lines before it are done

		// extra4 holds the 555 id, and only one row has it, so the later lines updated the note
		// and did not add another.
		Cursor c = Notes.db().query("tbl_main", null, "extra4 = '555'", null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("changed on PC", c.getString(c.getColumnIndexOrThrow("plain_text")));
		// Columns 11 and 9 are read by position as the category and the type.
		assertEquals("Home", c.getString(11));
		assertEquals("todo", c.getString(9));
		c.close();
		Cursor s = Notes.db().query("tbl_settings", null, null, null, null, null, null);
		s.moveToFirst();
		assertEquals("Home", s.getString(9)); // the new category joins the settings
		s.close();
	}

	@Test
	public void deletionsFromPcAreLoggedAndThePhonesAreSent() throws Exception {
		long gone = Notes.add("old", "20240105", "none", "extra2");
		ContentValues sync = new ContentValues();
		// The note gets the extra4 value that the PC's deletion line below names.
		sync.put("extra4", "1704445200000");
		Notes.db().update("tbl_main", sync, "_id=?", new String[] { Long.toString(gone) });
		File dir = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/notes/" + gone);
		dir.mkdirs();
		new File(dir, "pic.jpg").createNewFile();
		Notes.add("kept", "20240106", "none", "extra2");
		long phone = Notes.add("deleted on the phone", "20240104", "none", "extra2"); // sync id 1
		// Building the list screen with delete_it1 deletes this note on the phone and logs the
		// deletion.
		Robolectric.buildActivity(DBAdapterTest.class, ListsTest.blank(DBAdapterTest.class).putExtra("delete_it1", "" + phone)).setup();
		open(true);

		out.println("1704445200000delete4Aghnm1");
		// The reply lists the deletion from the PC line and the one logged on the phone, each
		// followed by the same separator.
		assertEquals("1704445200000dele2habm12w1dele2habm12w", ask("delete345fromphone"));
		assertEquals(0, Notes.count("_id = ?", Long.toString(gone)));
		// Only kept remains, since the phone note was already deleted and the PC line removed the
		// other.
		assertEquals(1, Notes.count(null));
		assertFalse("the deleted note's folder stays", dir.exists());
	}
}
