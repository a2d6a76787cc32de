/*
 * Tests the home-screen entry points. Each widget button starts start_screen1 with a "widget"
 * extra naming its kind, and the photo kind asks the camera for a picture at once. The shortcut
 * menu item saves the note and broadcasts a launcher INSTALL_SHORTCUT request whose intent opens
 * read_note for the saved row. With a lock set in tbl_settings, the shortcut intent carries
 * neither the password nor the text, and opening it passes through locka first.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The widget's buttons and the home-screen shortcut to a note. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void widgetButtonsOpenNewNoteScreenWithTheirKind() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creates one widget instance and takes its inflated view, so its buttons can be clicked
		// like any view.
		View w = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(ButtonWidget.class, R.layout.widget_button));
		int[] buttons = { R.id.button_txt, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four };
		String[] kinds = { "txt", "photo", "video", "audio", "aviary" }; // not a Samsung model
		Intent photo = null;
		// buttons[k] pairs with kinds[k]. Each click's started activity is recorded on the
		// application shadow.
		for (int k = 0; k < buttons.length; k++) {
			w.findViewById(buttons[k]).performClick();
			Intent sent = shadowOf(app).getNextStartedActivity();
			assertEquals(start_screen1.class.getName(), sent.getComponent().getClassName());
			assertEquals(kinds[k], sent.getStringExtra("widget"));
			// Index 1 is the photo button; its intent is replayed below.
			if (k == 1)
				photo = sent;
		}
		Notes.mounted();
		CaptureTest.provide(null);
		start_screen1 a = Robolectric.buildActivity(start_screen1.class, photo).setup().get();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(999, camera.requestCode);
	}

	@Test
	public void shortcutSavesTheNoteAndAsksTheLauncherForAnIconOpeningIt() {
		Application app = RuntimeEnvironment.getApplication();
		start_screen1 a = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("buy milk");
		shadowOf(a).clickMenuItem(R.id.shortcut);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent add = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		Intent open = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(read_note.class.getName(), open.getComponent().getClassName());
		// The row is found by its text, and its first column must equal the record_number carried
		// by the shortcut.
		android.database.Cursor row = Notes.db().query("tbl_main", null, "plain_text = ?", new String[] { "buy milk" }, null, null, null);
		row.moveToFirst();
		assertEquals(row.getString(0), open.getStringExtra("record_number"));
		row.close();
	}

	/**
	 * The launcher keeps the shortcut intent, so every extra of the latest one is checked for the
	 * password "1234" and for "secret" from the note text. The intent is then returned for
	 * launching.
	 */
	private static Intent lastShortcut(Application app) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent open = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		for (String key : open.getExtras().keySet()) { // the launcher keeps it: no password, no text
			String value = String.valueOf(open.getExtras().get(key));
			// The key is the failure message, so a failing assertion names the leaking extra.
			assertFalse(key, value.contains("1234") || value.contains("secret"));
		}
		return open;
	}

	@Test
	public void lockedNoteShortcutKeepsPasswordAndTextOutAndAsksForThePassword() {
		Application app = RuntimeEnvironment.getApplication();
		ContentValues lock = new ContentValues();
		lock.put("password", "1234");
		lock.put("lock", "locked");
		// Row 1 of tbl_settings gets a password and the locked flag before any screen opens.
		Notes.db().update("tbl_settings", lock, "_id=?", new String[] { "1" });
		start_screen1 s = Robolectric.buildActivity(start_screen1.class).setup().get();
		((EditText) s.findViewById(R.id.EditText01)).setText("secret list");
		shadowOf(s).clickMenuItem(R.id.shortcut);
		// A shortcut made from an unsaved new note must not leak either.
		lastShortcut(app);

		long id = Notes.add("secret plan", "20240105", "none", "extra2");
		shadowOf(ReadNoteTest.open(id, null)).clickMenuItem(R.id.shortcut);
		// Opening the shortcut does not show the note; it starts locka first.
		read_note r = Robolectric.buildActivity(read_note.class, lastShortcut(app)).setup().get();
		Intent ask = shadowOf(r).getNextStartedActivity();
		assertEquals(locka.class.getName(), ask.getComponent().getClassName());
		locka l = Robolectric.buildActivity(locka.class, ask).setup().get();
		((EditText) l.findViewById(R.id.locka_password)).setText("1234");
		l.findViewById(R.id.locka_ok).performClick();
		read_note shown = Robolectric.buildActivity(read_note.class, shadowOf(l).getNextStartedActivity()).setup().get();
		assertEquals("secret plan", ((TextView) shown.findViewById(R.id.TextView02)).getText().toString());
	}
}
