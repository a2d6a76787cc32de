package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** S4: date, time, alert type, Set schedules the alarm; its notification opens the note. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private static void ok(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void reminderAlarmPostsNotificationThatOpensTheNote() {
		Context app = RuntimeEnvironment.getApplication();
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("call Bob");
		shadowOf(a).clickMenuItem(R.id.reminder);
		ok(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // date
		ok(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // time
		AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog();
		type.getListView().performItemClick(null, 2, 2); // short sound
		ok(type, DialogInterface.BUTTON_POSITIVE); // Set

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReceiver().onReceive(app, fired);

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(read_note.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("record_number"));
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.short_sound, n.sound.toString());
	}
}
