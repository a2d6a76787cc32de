/*
 * These tests check the chart screen reached from search_screen. A chart is a tbl_settings1 row of
 * name (txt12), unit (txt13) and colour (txt14), and its points are notes whose plain text holds
 * «value unit». NATIVE graphics mode makes the rendered GraphicalView a real bitmap whose pixels
 * can be counted. plot() picks the first chart in the selection dialog and confirms it, and ok()
 * confirms a message dialog and drains the looper.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plot the chosen chart's «value unit» points, export its data, save its image; the refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

	private static void point(String value) {
		// The stored text uses HTML entities, and plain_text is then overwritten with the literal
		// guillemets, so a value of "70" reads «70 kg» there.
		long id = Notes.add("&#171;" + value + " kg&#187; after the run", "20240102", "none", "extra2");
		ContentValues v = new ContentValues();
		v.put("plain_text", "\u00ab" + value + " kg\u00bb after the run");
		Notes.db().update("tbl_main", v, "_id=?", new String[] { "" + id });
	}

	private static chart open() {
		Notes.mounted();
		search_screen s = Robolectric.buildActivity(search_screen.class).setup().get();
		s.findViewById(R.id.button_chart).performClick();
		// The chart is built from the intent the search screen's chart button started.
		return Robolectric.buildActivity(chart.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	private static void defineChart() {
		ContentValues c = new ContentValues();
		c.put("txt12", "Weight");
		c.put("txt13", "kg");
		c.put("txt14", "#0000FF");
		Notes.db().insert("tbl_settings1", null, c);
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void plot() {
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Index 0 selects the first defined chart before it is confirmed.
		pick.getListView().performItemClick(null, 0, 0);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void plotsPointsExportsDataAndSavesImage() throws Exception {
		defineChart();
		point("70");
		point("72.5");
		chart c = open();
		plot();
		GraphicalView graph = (GraphicalView) ((ViewGroup) c.findViewById(R.id.graph)).getChildAt(0);
		Bitmap drawn = graph.toBitmap();
		// Only pixels exactly equal to Color.BLUE, the #0000FF of the definition, are counted.
		// More than 20 shows the series was drawn in its own colour.
		int blue = 0;
		for (int x = 0; x < drawn.getWidth(); x++)
			for (int y = 0; y < drawn.getHeight(); y++)
				if (drawn.getPixel(x, y) == Color.BLUE)
					blue++;
		assertTrue("the series is drawn in its colour", blue > 20);

		shadowOf(c).clickMenuItem(R.id.export);
		shadowOf(c).clickMenuItem(R.id.save);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "JournalNotesDemo/Charts").listFiles();
		// Comparing booleans puts false first, so the .txt export (false) sorts before the image
		// (true).
		java.util.Arrays.sort(saved, java.util.Comparator.comparing((File f) -> !f.getName().endsWith(".txt")));
		assertEquals(2, saved.length);
		String data = new String(Files.readAllBytes(saved[0].toPath()));
		// The export starts with the chart name and a "Timestamp\t\tunit" header, followed by one
		// tab-separated value per point.
		assertTrue(data, saved[0].getName().endsWith(".txt") && data.startsWith("Weight\nTimestamp\t\tkg\n")
				&& data.contains("\t\t70\n") && data.contains("\t\t72.5\n"));
		assertTrue(saved[1].getName().endsWith(".jpg") && saved[1].length() > 0);
	}

	@Test
	public void noChartsAndFewerThanTwoPointsAreRefused() {
		open();
		// With no tbl_settings1 rows, the screen reports this instead of offering a selection.
		assertEquals("No Charts defined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		defineChart();
		point("70");
		open();
		plot();
		// A single point is refused with a message naming the chart.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No chart points defined Weight"));
	}

	@Test
	public void chartWithoutColourIsOfferedAgainAfterEachRefusalAndPlotted() {
		ContentValues c = new ContentValues();
		c.put("txt12", "Pulse");
		c.put("txt13", "kg");
		// No txt14 is set, so this chart has no colour.
		Notes.db().insert("tbl_settings1", null, c);
		point("70");
		chart ch = open();
		plot();
		ok(); // fewer than two points
		plot(); // the selection again
		ok();
		point("72.5");
		plot(); // and again, now with two points
		// After the refusals, the graph container holds exactly one view, the plotted graph.
		assertEquals(1, ((ViewGroup) ch.findViewById(R.id.graph)).getChildCount());
	}
}
