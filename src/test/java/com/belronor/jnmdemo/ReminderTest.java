/*
 * Robolectric tests of the reminder flow on start_screen1. remind() accepts the default date and
 * time, chooses list position 2 for the alert type, and presses Set, which schedules an alarm
 * through AlarmManager. The tests read that alarm's PendingIntent back from the shadow and hand
 * its intent to AlarmReceiver to check the notification. They also check that setting a reminder
 * again schedules again, and that a reminder survives a photo capture that saves the note and
 * opens edit_screen.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Reminder: date, time, alert type, Set schedules the alarm; its notification opens the note; a capture keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Idling lets the click's listener open the next dialog before the caller looks for it.
	 */
	private static void ok(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Date, time, short sound, Set. */
	private static void remind(start_screen1 a) {
		shadowOf(a).clickMenuItem(R.id.reminder);
		// The date and time dialogs are accepted with their default values.
		ok(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // date
		ok(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // time
		AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 2 selects the short sound, which the notification's sound URI below reflects.
		type.getListView().performItemClick(null, 2, 2); // short sound
		ok(type, DialogInterface.BUTTON_POSITIVE); // Set
	}

	@Test
	public void reminderAlarmPostsNotificationThatOpensTheNote() {
		Context app = RuntimeEnvironment.getApplication();
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("call Bob");
		remind(a);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The saved intent is the broadcast stored in the alarm's PendingIntent; the test delivers
		// it straight to onReceive rather than waiting for the alarm time.
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReceiver().onReceive(app, fired);

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(read_note.class.getName(), open.getComponent().getClassName());
		// The note saved with the reminder is the first row in the test's database, so its id is
		// "1".
		assertEquals("1", open.getStringExtra("record_number"));
		// The sound is the raw short_sound resource, addressed through the app's package name and
		// resource id.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.short_sound, n.sound.toString());
	}

	@Test
	public void reminderSetAgainInTheSameScreenIsScheduledAgain() {
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		remind(a);
		// Cancelling the first alarm means the next check can only see one that the second
		// remind() scheduled.
		am.cancel(shadowOf(am).getNextScheduledAlarm().operation);
		remind(a);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void reminderSetBeforeAPhotoStaysWithTheNoteTheEditorSaves() throws Exception {
		Notes.mounted();
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		remind(a);
		CaptureTest.provide(null);
		shadowOf(a).clickMenuItem(R.id.take_picture);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// Writes a small JPEG to the path named in the camera intent's EXTRA_OUTPUT, as a camera
		// would.
		try (FileOutputStream shot = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
		}
		// The OK result saves the note, whose extra1 is read next, and starts edit_screen.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		Cursor row = Notes.db().query("tbl_main", new String[] { "extra1" }, null, null, null, null, null);
		row.moveToFirst();
		String reminder = row.getString(0);
		row.close();
		assertNotNull(reminder);

		edit_screen e = Robolectric.buildActivity(edit_screen.class, shadowOf(a).getNextStartedActivity()).setup().get();
		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // saves
		// Exactly one row still carries that reminder after edit_screen saves, so the editor keeps
		// it and does not add a second row.
		assertEquals(1, Notes.count("extra1 = ?", reminder));
	}
}
