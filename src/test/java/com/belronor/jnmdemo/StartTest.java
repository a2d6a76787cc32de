/*
 * Checks start_screen, the launcher. A first launch creates the settings tables with defaults and
 * sends the backup reminder. Save stores a typed note but not an empty one, and a draft deleted on
 * exit is not stored. A particular stored bar colour value still opens the screen, and the view
 * item starts the list the settings name, read at the moment of the click.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch, a typed note saved, an empty or deleted one not, and the launcher's view item. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsNewNoteScreenOverCreatedTables() throws Exception {
		// backupDone is a static flag; resetting it through reflection makes this launch send the
		// backup broadcast read below.
		java.lang.reflect.Field once = MyApplication.class.getDeclaredField("backupDone");
		once.setAccessible(true);
		once.set(null, false); // a new run of the app
		start_screen a = Robolectric.buildActivity(start_screen.class).setup().get();
		assertNotNull(a.findViewById(R.id.EditText01));
		// tbl_settings is read by column position, so these checks depend on its column order:
		// indexes 4 and 6 hold the defaults written on the first launch.
		Cursor s = Notes.db().query("tbl_settings", null, null, null, null, null, null);
		s.moveToPosition(0);
		assertEquals("journal", s.getString(4));
		assertEquals("#EAF8F8", s.getString(6));
		s.close();
		// tbl_settings1 gets exactly one row.
		assertEquals(1, Notes.db().query("tbl_settings1", null, null, null, null, null, null).getCount());
		// the backup reminder, whose tap opens backup
		Intent sent = shadowOf(a).getBroadcastIntents().get(0);
		assertEquals(BackupReceiver.class.getName(), sent.getComponent().getClassName());
		// Calling onReceive directly posts the reminder at once, and it is looked up under the
		// fixed id 192839.
		new BackupReceiver().onReceive(a, sent);
		android.app.Notification n = shadowOf((android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getNotification(192839);
		assertEquals(backup.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void typedNoteIsSavedAndEmptyOrDeletedOneIsNot() {
		start_screen a = Robolectric.buildActivity(start_screen.class).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("first note");
		shadowOf(a).clickMenuItem(R.id.save_it);
		// The note is stored in plain_text exactly as typed.
		assertEquals(1, Notes.count("plain_text = 'first note'"));

		start_screen b = Robolectric.buildActivity(start_screen.class).setup().get();
		// Saving with nothing typed shows a toast and adds no row, so the count stays at the first
		// note.
		shadowOf(b).clickMenuItem(R.id.save_it);
		assertEquals("Empty note not saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Notes.count(null));

		// The controller is kept so the finished screen can be run through pause, stop and destroy
		// below.
		ActivityController<start_screen> c = Robolectric.buildActivity(start_screen.class).setup();
		((EditText) c.get().findViewById(R.id.EditText01)).setText("draft");
		// Exiting with unsaved text asks first, and the positive button is Delete.
		shadowOf(c.get()).clickMenuItem(R.id.exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Delete
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		// The count is checked after destroy, so a save in any later lifecycle step would show up
		// here.
		c.pause().stop().destroy();
		assertEquals(1, Notes.count(null));
	}

	@Test
	public void defaultBarColourMarkerOpensTheNewNoteScreen() {
		android.content.ContentValues bar = new android.content.ContentValues();
		bar.put("extra4", "extra4"); // the default bar colour, as the settings may hold it
		// Only row _id 1 of tbl_settings is changed.
		Notes.db().update("tbl_settings", bar, "_id=?", new String[] { "1" });
		assertNotNull(Robolectric.buildActivity(start_screen.class).setup().get().findViewById(R.id.EditText01));
	}

	@Test
	public void viewOpensTheListNamedInTheSettings() {
		start_screen a = Robolectric.buildActivity(start_screen.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.view);
		// With the default settings, view starts DBAdapterTest.
		assertEquals(DBAdapterTest.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		android.content.ContentValues v = new android.content.ContentValues();
		// The list column is changed while the same activity is running, and the next view click
		// follows it, so the setting is read when the click happens.
		v.put("list", "calendar");
		Notes.db().update("tbl_settings", v, "_id=?", new String[] { "1" });
		shadowOf(a).clickMenuItem(R.id.view);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
	}
}
