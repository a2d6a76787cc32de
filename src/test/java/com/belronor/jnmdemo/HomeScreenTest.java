package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** S7 the widget's buttons, S8 the home-screen shortcut to a note. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void widgetButtonsOpenNewNoteScreenWithTheirKind() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		View w = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(ButtonWidget.class, R.layout.widget_button));
		int[] buttons = { R.id.button_txt, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four };
		String[] kinds = { "txt", "photo", "video", "audio", "aviary" }; // not a Samsung model
		Intent photo = null;
		for (int k = 0; k < buttons.length; k++) {
			w.findViewById(buttons[k]).performClick();
			Intent sent = shadowOf(app).getNextStartedActivity();
			assertEquals(start_screen1.class.getName(), sent.getComponent().getClassName());
			assertEquals(kinds[k], sent.getStringExtra("widget"));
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
		android.database.Cursor row = Notes.db().query("tbl_main", null, "plain_text = ?", new String[] { "buy milk" }, null, null, null);
		row.moveToFirst();
		assertEquals(row.getString(0), open.getStringExtra("record_number"));
		row.close();
	}
}
