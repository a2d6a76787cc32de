package com.belronor.jnmdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings saved in options are what the screens use; a locked note asks for the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens options from the launcher's menu, as a user does. */
	private static options openOptions() {
		// The launcher's options menu item records the intent it starts, and options is built from
		// that exact intent, so it gets whatever extras the launcher adds.
		start_screen s = Robolectric.buildActivity(start_screen.class).setup().get();
		shadowOf(s).clickMenuItem(R.id.options);
		return Robolectric.buildActivity(options.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	@Test
	public void savedSettingsAreWhatTheScreensUse() {
		options o = openOptions();
		((EditText) o.findViewById(R.id.opt_text_size)).setText("25");
		o.findViewById(R.id.opt_todo).performClick();
		((EditText) o.findViewById(R.id.opt_categories)).setText("Work, #FF0000Home");
		Button bk = (Button) o.findViewById(R.id.opt_col_bk);
		assertEquals(Color.BLACK, bk.getCurrentTextColor()); // readable on the light default
		// The background button opens a colour picker dialog, and its OK button applies the swatch
		// that was clicked.
		bk.performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom view wraps one container of swatch groups; child 1 of that container
		// is a group, and its first view is the swatch clicked next.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
		((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick(); // red
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted after OK finish, so the button text has
		// switched to contrast with the new background before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Color.WHITE, bk.getCurrentTextColor());
		o.findViewById(R.id.opt_save).performClick();

		// A new launcher is built after the save, so the size, background and menu behaviour it
		// shows come from the saved settings and not from the options screen's views.
		start_screen a = Robolectric.buildActivity(start_screen.class).setup().get();
		// getTextSize returns a float, hence the 0.01 tolerance.
		assertEquals(25f, ((EditText) a.findViewById(R.id.EditText01)).getTextSize(), 0.01f);
		assertEquals(Color.RED, ((ColorDrawable) a.findViewById(R.id.start_bk).getBackground()).getColor());
		shadowOf(a).clickMenuItem(R.id.view);
		assertEquals(Todo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The category item shows a list dialog whose items are the saved categories in the order
		// they were typed.
		shadowOf(a).clickMenuItem(R.id.category);
		assertArrayEquals(new CharSequence[] { "Work", "Home" },
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems());
	}

	@Test
	public void lockedNoteOpensOnlyWithThePassword() {
		// The returned id is the note's row id, and each intent below passes it as text.
		long id = Notes.add("secret plan", "20240105", "none", "extra2");
		options o = openOptions();
		((EditText) o.findViewById(R.id.opt_password)).setText("1234");
		// The password typed above and the lock choice take effect through the save press.
		o.findViewById(R.id.opt_lock).performClick();
		o.findViewById(R.id.opt_save).performClick();

		// the reminder of a locked note opens locka
		Context app = o.getApplicationContext();
		// These extras mimic a scheduled reminder: keyName2 carries the id as text, and the
		// notification is then looked up under that same id cast to int.
		Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("keyName2", "" + id)
				.putExtra("date_it", "2024, Jan 05, 9:00 AM").putExtra("keyName1", "secret plan").putExtra("stars_number", "5");
		// Calling onReceive directly posts the notification at once, with no alarm to wait for.
		new AlarmReceiver().onReceive(app, alarm);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
		// getSavedIntent gives the intent wrapped in the notification's pending intent, so tapping
		// the reminder would start locka.
		assertEquals(locka.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// a locked note's shortcut opens read_note with pwo, which hands over to locka
		Intent shortcut = new Intent(app, read_note.class).putExtra("record_number", "" + id)
				.putExtra("date_it", "2024, Jan 05, 9:00 AM").putExtra("keyName1", "secret plan")
				.putExtra("stars_number", "5").putExtra("pwo", "1234").putExtra("todo", "read");
		// Given pwo for a locked note, read_note starts locka during setup, as the next started
		// activity shows.
		read_note r = Robolectric.buildActivity(read_note.class, shortcut).setup().get();
		Intent ask = shadowOf(r).getNextStartedActivity();
		assertEquals(locka.class.getName(), ask.getComponent().getClassName());

		// locka is built from the very intent read_note started, so it gets the record number and
		// the other extras handed over.
		locka l = Robolectric.buildActivity(locka.class, ask).setup().get();
		EditText pw = (EditText) l.findViewById(R.id.locka_password);
		pw.setText("4321");
		l.findViewById(R.id.locka_ok).performClick();
		// A wrong password shows a toast, leaves locka open and starts nothing.
		assertEquals("Access denied", ShadowToast.getTextOfLatestToast());
		assertFalse(l.isFinishing());
		assertNull(shadowOf(l).getNextStartedActivity());
		pw.setText("1234");
		l.findViewById(R.id.locka_ok).performClick();
		// With the right password, locka starts read_note again with the same record number but
		// without pwo, and finishes itself.
		Intent open = shadowOf(l).getNextStartedActivity();
		assertEquals(read_note.class.getName(), open.getComponent().getClassName());
		assertEquals("" + id, open.getStringExtra("record_number"));
		assertFalse(open.hasExtra("pwo"));
		assertTrue(l.isFinishing());
	}
}
