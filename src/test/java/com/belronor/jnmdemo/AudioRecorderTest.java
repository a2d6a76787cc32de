/*
 * Robolectric tests that drive AudioRecorder by clicking its buttons, both when it is opened from
 * the start screen's audio widget and from an edited note's menu. The two flow tests check the
 * tbl_main row that saving leaves and the screen started next. Three nested shadows each replace
 * one MediaRecorder or MediaPlayer method with a throw. A test switches one on through @Config, so
 * that failure test can check button states and toasts. inAppRecorder must run after
 * Notes.mounted() so that the launching screens pick AudioRecorder, and recorder() fails first if
 * the intent names another class.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.Chronometer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The in-app recorder: record, stop, play, save (new note, or audio added to the edited note), discard. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

	/** A microphone that another app holds: the recorder cannot start. */
	@Implements(MediaRecorder.class)
	public static class BlockedMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			// Every start throws, so the test can expect the microphone toast with both Start and
			// Stop left disabled.
			throw new IllegalStateException("microphone in use");
		}
	}

	/** Stop right after Start: no audio written yet, so Android's recorder fails the stop. */
	@Implements(MediaRecorder.class)
	public static class NoAudioYet extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Every stop throws, whatever the length of the take.
			throw new RuntimeException("stop failed");
		}
	}

	/** A take that cannot be opened: Android's player then refuses prepare and start. */
	@Implements(MediaPlayer.class)
	public static class UnopenableTake extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void prepare() {
			// Both prepare and start throw, so playback fails whichever of the two the recorder
			// reaches first.
			throw new IllegalStateException("not initialized");
		}

		@Implementation
		@Override
		protected void start() {
			throw new IllegalStateException("not prepared");
		}
	}

	/** The recorder setting "app" (options) makes the screens use AudioRecorder. */
	private static void inAppRecorder() {
		ContentValues v = new ContentValues();
		v.put("extra1", "app");
		// Updates settings row 1; the tests call it after Notes.mounted().
		Notes.db().update("tbl_settings", v, "_id=?", new String[] { "1" });
	}

	private static AudioRecorder recorder(Intent sent) {
		assertEquals(AudioRecorder.class.getName(), sent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its buttons are ready
		// for clicks.
		return Robolectric.buildActivity(AudioRecorder.class, sent).setup().get();
	}

	private static void click(AudioRecorder a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void widgetAudioNoteIsRecordedPlayedAndSaved() {
		Notes.mounted();
		inAppRecorder();
		// The "audio" widget extra makes start_screen1 start the recorder at once; the intent is
		// then read from its started activities.
		start_screen1 s = Robolectric.buildActivity(start_screen1.class,
				new Intent(RuntimeEnvironment.getApplication(), start_screen1.class).putExtra("widget", "audio"))
				.setup().get();
		Intent sent = shadowOf(s).getNextStartedActivity();
		AudioRecorder a = recorder(sent);
		String clip = sent.getStringExtra("fpath");
		click(a, R.id.rec_start_button);
		assertFalse(a.findViewById(R.id.rec_start_button).isEnabled());
		click(a, R.id.rec_stop_button);
		assertTrue(a.findViewById(R.id.rec_save_button).isEnabled());

		// The clip path is registered with a 1000 ms duration and no preparation delay, so
		// playback starts at once and completes after one second of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(a, R.id.rec_play_button);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mp).getState());
		assertFalse(a.findViewById(R.id.rec_play_button).isEnabled());
		// Idling 2 s passes the 1 s completion, whose handler must re-enable Play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // played to the end
		assertTrue(a.findViewById(R.id.rec_play_button).isEnabled());

		click(a, R.id.rec_save_button);
		assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
		// Exactly one audio row is expected; its text is empty, column 2 holds timestamp_raw as an
		// int and column 0 the record_number the widget sent.
		Cursor c = Notes.db().query("tbl_main", null, "audio = 'audio'", null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("", c.getString(c.getColumnIndexOrThrow("plain_text")));
		assertEquals(Integer.parseInt(sent.getStringExtra("timestamp_raw")), c.getInt(2));
		assertEquals(sent.getStringExtra("record_number"), c.getString(0));
		c.close();
		// After saving, edit_screen opens with "from" set to "start" and the recorder finishes.
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(edit_screen.class.getName(), edit.getComponent().getClassName());
		assertEquals("start", edit.getStringExtra("from"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void audioAddedToEditedNoteAfterADiscardedTake() throws Exception {
		Notes.mounted();
		inAppRecorder();
		long id = Notes.add("shopping list", "20240105", "none", "extra2");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), edit_screen.class)
				.putExtra("record_number", Long.toString(id)).putExtra("edit_text", "shopping list")
				.putExtra("date_it", "2024, Jan 05, 9:00 AM").putExtra("stars_number", "5")
				.putExtra("todo", "none").putExtra("from", "read"); // as read_note's edit item sends it
		edit_screen e = Robolectric.buildActivity(edit_screen.class, open).setup().get();
		shadowOf(e).clickMenuItem(R.id.take_audio);
		Intent sent = shadowOf(e).getNextStartedActivity();
		AudioRecorder a = recorder(sent);
		File clip = new File(sent.getStringExtra("fpath"));

		click(a, R.id.rec_start_button);
		click(a, R.id.rec_stop_button);
		// The shadowed recorder writes nothing, so the file is made by hand to prove that Discard
		// deletes it.
		assertTrue(clip.createNewFile()); // what the microphone wrote
		click(a, R.id.rec_discard_button);
		assertFalse(clip.exists());
		assertTrue(a.findViewById(R.id.rec_start_button).isEnabled());
		assertFalse(a.findViewById(R.id.rec_save_button).isEnabled());
		// Discard also resets the chronometer to zero and turns the buttons back to their start
		// state.
		assertEquals("00:00", ((Chronometer) a.findViewById(R.id.Chronometer01)).getText().toString());

		click(a, R.id.rec_start_button);
		click(a, R.id.rec_stop_button);
		click(a, R.id.rec_save_button);
		Cursor c = Notes.db().query("tbl_main", null, "_id = ?", new String[] { Long.toString(id) }, null, null, null);
		c.moveToFirst();
		// Column 7 now holds "audio" and edit_time is set, while the count stays at 1: the take
		// joins the existing note rather than creating a row.
		assertEquals("audio", c.getString(7));
		assertNotNull(c.getString(c.getColumnIndexOrThrow("edit_time")));
		c.close();
		assertEquals(1, Notes.count(null));
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(edit_screen.class.getName(), back.getComponent().getClassName());
		// The recorder returns to edit_screen with "edit_menu" and the same record_number.
		assertEquals("edit_menu", back.getStringExtra("from"));
		assertEquals(Long.toString(id), back.getStringExtra("record_number"));
	}

	private static Intent take() {
		return new Intent(RuntimeEnvironment.getApplication(), AudioRecorder.class)
				.putExtra("fpath", "/tmp/unused.mp3").putExtra("from", "start");
	}

	@Test
	@Config(shadows = NoAudioYet.class)
	public void stopRightAfterStartDiscardsTheEmptyTakeAndLeavingReleasesTheRecorder() {
		ActivityController<AudioRecorder> c = Robolectric.buildActivity(AudioRecorder.class, take()).setup();
		AudioRecorder a = c.get();
		click(a, R.id.rec_start_button);
		click(a, R.id.rec_stop_button);
		// A failed stop counts as an empty take: Start is usable again and Save stays disabled.
		assertTrue(a.findViewById(R.id.rec_start_button).isEnabled());
		assertFalse(a.findViewById(R.id.rec_save_button).isEnabled());
		click(a, R.id.rec_start_button);
		assertTrue(a.findViewById(R.id.rec_stop_button).isEnabled());
		// The private recorder1 is read by reflection before the activity is destroyed, so its
		// shadow state can be checked afterwards.
		MediaRecorder held = ReflectionHelpers.getField(a, "recorder1");
		// The second take is still recording when the screen is paused, stopped and destroyed.
		c.pause().stop().destroy(); // e.g. the system ends the screen while recording
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(held)).getState());
	}

	@Test
	@Config(shadows = UnopenableTake.class)
	public void takeThatCannotBeOpenedIsNotPlayed() {
		AudioRecorder a = recorder(take());
		click(a, R.id.rec_start_button);
		click(a, R.id.rec_stop_button);
		click(a, R.id.rec_play_button);
		// Playback never starts, so Play stays enabled and the stop-playback button stays
		// disabled.
		assertTrue(a.findViewById(R.id.rec_play_button).isEnabled());
		assertFalse(a.findViewById(R.id.rec_stop__play_button).isEnabled());
	}

	@Test
	@Config(shadows = BlockedMicrophone.class)
	public void blockedMicrophoneIsReported() {
		Intent sent = new Intent(RuntimeEnvironment.getApplication(), AudioRecorder.class)
				.putExtra("fpath", "/tmp/unused.mp3").putExtra("from", "start");
		AudioRecorder a = recorder(sent);
		click(a, R.id.rec_start_button);
		assertEquals("Please unblock microphone", ShadowToast.getTextOfLatestToast());
		// After the failed start, neither Start nor Stop is enabled.
		assertFalse(a.findViewById(R.id.rec_start_button).isEnabled());
		assertFalse(a.findViewById(R.id.rec_stop_button).isEnabled());
	}
}
