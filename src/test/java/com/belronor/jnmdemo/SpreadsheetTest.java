/*
 * Tests the spreadsheet export screen and the import screen against a local SpreadSheetFactory
 * store. Before each test the pras.dir property is set to a new temporary folder, and the factory
 * singleton is flushed and fetched again, so a test starts with no spreadsheets, as the first
 * import's "No spreadsheet found" shows. send fills the login fields, presses the screen's button
 * and returns the status text once it is filled or the progress dialog is gone. Import tests then
 * answer the spreadsheet and worksheet pickers with select or choose, and results are checked in
 * the status text, in the store and in the notes table.
 */
package com.belronor.jnmdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.pras.SpreadSheet;
import com.pras.SpreadSheetFactory;
import com.pras.WorkSheet;
import com.pras.WorkSheetCell;
import com.pras.WorkSheetRow;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Export the selection to the app's spreadsheet, import a worksheet as notes. */
@RunWith(RobolectricTestRunner.class)
public class SpreadsheetTest {
	/**
	 * This is the same factory the screens reach through getInstance, so sheets made here are seen
	 * by import, and sheets written by export can be read back.
	 */
	private SpreadSheetFactory store;

	@Before
	public void localStore() throws Exception {
		System.setProperty("pras.dir", Files.createTempDirectory("sheets").toString());
		// flushMe runs on the instance left from earlier state before the instance kept in store
		// is fetched, so no earlier sheets carry into this test.
		SpreadSheetFactory.getInstance("", "").flushMe();
		store = SpreadSheetFactory.getInstance("", "");
	}

	/**
	 * Returns the cell values of one row, in the order getCells returns them.
	 */
	private static List<String> cells(WorkSheetRow r) {
		List<String> l = new ArrayList<String>();
		for (WorkSheetCell c : r.getCells())
			l.add(c.getValue());
		return l;
	}

	private static TextView send(android.app.Activity a, int user, int pw, int check, int button, int text) throws Exception {
		((EditText) a.findViewById(user)).setText("me@x");
		((EditText) a.findViewById(pw)).setText("pw");
		// A check id of 0 means there is no box to tick, which is how the calls that do not
		// remember the login are made.
		if (check != 0)
			a.findViewById(check).performClick();
		final TextView out = (TextView) a.findViewById(text);
		// The text is cleared so that text from an earlier call cannot end the wait below.
		out.setText("");
		a.findViewById(button).performClick();
		// The wait also ends once the latest dialog is not a progress dialog, which is how import
		// returns while a spreadsheet picker waits for an answer and the text is still empty.
		Notes.await(() -> out.getText().length() > 0 || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return out;
	}

	@Test
	public void exportMakesTheSheetWritesRowsAndRemembersLogin() throws Exception {
		// Neither the bold tags nor the #FF0000 prefix reach the sheet: the first row's cells read
		// walk and, in cell 2, Work.
		long walk = Notes.add("<b>walk</b>", "20240102", "todo", "#FF0000Work");
		ContentValues v = new ContentValues();
		// Two stars are exported as "**" in the row's fourth cell.
		v.put("num_stars", 2);
		Notes.db().update("tbl_main", v, "_id=?", new String[] { "" + walk });
		// A none note with category extra2 and no stars set here exports only two cells, the note
		// and the date.
		Notes.add("read", "20240101", "none", "extra2");
		WorkSheetSample a = Robolectric.buildActivity(WorkSheetSample.class, ExportTest.selection("")).setup().get();
		// Ticking check_pw is what stores the login that the import screen later fills in.
		TextView out = send(a, R.id.user_gdocs, R.id.pw_gdocs, R.id.check_pw, R.id.put_gdocs, R.id.connection_text);
		assertEquals("Exported 2 Notes to Google Drive spreadsheet Notes Demo", out.getText().toString());
		// The export created a spreadsheet under this name, and get(0) takes the first match.
		SpreadSheet sp = store.getSpreadSheet("Notes Demo", true).get(0);
		assertEquals(1, sp.getWorkSheet(null, false).size()); // the default sheet removed
		WorkSheet wk = sp.getWorkSheet("Notes Demo", true).get(0);
		ArrayList<WorkSheetRow> rows = wk.getData(false, false, null, null);
		assertEquals(2, rows.size());
		List<String> first = cells(rows.get(0));
		assertEquals("walk", first.get(0));
		// Cells 2 to 4 hold the category without its prefix, the stars as asterisks and the note
		// type.
		assertEquals(List.of("Work", "**", "ToDo"), first.subList(2, 5));
		assertEquals(2, cells(rows.get(1)).size()); // note and date only
		Cursor s = Notes.db().query("tbl_settings1", new String[] { "txt7" }, "_id=1", null, null, null, null);
		s.moveToFirst();
		// The stored value joins the user and the password around a fixed separator.
		assertEquals("me@xNAbqnm1987pw", s.getString(0));
		s.close();
		// The import screen prefills the user name from that saved login.
		gdocs_import imp = Robolectric.buildActivity(gdocs_import.class).setup().get();
		assertEquals("me@x", ((EditText) imp.findViewById(R.id.user_gdocs_imp)).getText().toString());

		// the spreadsheet without the app's worksheet
		sp.deleteWorkSheet(wk);
		// Once the app's worksheet is deleted, a new export reports No worksheet found rather than
		// exporting.
		WorkSheetSample b = Robolectric.buildActivity(WorkSheetSample.class, ExportTest.selection("")).setup().get();
		out = send(b, R.id.user_gdocs, R.id.pw_gdocs, 0, R.id.put_gdocs, R.id.connection_text);
		assertEquals("No worksheet found", out.getText().toString());
	}

	@Test
	public void uploadSendsEveryNoteAfterATextExportAndAgain() throws Exception {
		Notes.mounted();
		Notes.add("walk", "20240102", "todo", "#FF0000Work");
		Intent export = ExportTest.selection(""); // search's list, made first, fails on a note without category
		// This null-category note is added after the selection intent is built, yet each upload
		// below still counts two notes.
		Notes.add("read", "20240101", "none", null);
		WorkSheetSample a = Robolectric.buildActivity(WorkSheetSample.class, export).setup().get();
		final TextView text = (TextView) a.findViewById(R.id.export_result);
		a.findViewById(R.id.export_button).performClick(); // the text export leaves the selection at its end
		Notes.await(() -> text.getText().length() > 0);
		// Each pass uploads again, so the row count goes from 2 to 4 as the same two notes are
		// appended a second time, while the message still says 2.
		for (int rows = 2; rows <= 4; rows += 2) {
			TextView out = send(a, R.id.user_gdocs, R.id.pw_gdocs, 0, R.id.put_gdocs, R.id.connection_text);
			assertEquals("Exported 2 Notes to Google Drive spreadsheet Notes Demo", out.getText().toString());
			WorkSheet wk = store.getSpreadSheet("Notes Demo", true).get(0).getWorkSheet("Notes Demo", true).get(0);
			assertEquals(rows, wk.getData(false, false, null, null).size());
		}
	}

	/**
	 * Presses OK on whichever dialog is latest, then runs the main looper so its click handling
	 * finishes.
	 */
	private static void select() {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void importTurnsEachRowIntoANote() throws Exception {
		// With no spreadsheets, the screen answers in the status text at once, without a picker.
		gdocs_import a = Robolectric.buildActivity(gdocs_import.class).setup().get();
		TextView out = send(a, R.id.user_gdocs_imp, R.id.pw_gdocs_imp, 0, R.id.put_gdocs_imp, R.id.connection_text_imp);
		assertEquals("No spreadsheet found", out.getText().toString());

		store.createSpreadSheet("Budget");
		SpreadSheet sp = store.getSpreadSheet("Budget", true).get(0);
		// This leaves a spreadsheet with no worksheets, so the spreadsheet picker appears and
		// answering it gives No worksheet found.
		sp.deleteWorkSheet(sp.getWorkSheet(null, false).get(0));
		out = send(a, R.id.user_gdocs_imp, R.id.pw_gdocs_imp, 0, R.id.put_gdocs_imp, R.id.connection_text_imp);
		select();
		assertEquals("No worksheet found", out.getText().toString());

		// Item and Price are the column headers. The map is reused, so the second row keeps Price
		// 3 and only Item changes.
		sp.addWorkSheet("Items", new String[] { "Item", "Price" });
		WorkSheet wk = sp.getWorkSheet("Items", true).get(0);
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("Item", "eggs");
		row.put("Price", "3");
		wk.addListRow(row);
		row.put("Item", "bread");
		wk.addListRow(row);
		// Each picker has one entry here, and pressing OK takes the entry shown checked.
		final TextView added = send(a, R.id.user_gdocs_imp, R.id.pw_gdocs_imp, 0, R.id.put_gdocs_imp, R.id.connection_text_imp);
		select(); // spreadsheet
		select(); // worksheet
		// The import runs only after the worksheet picker is answered, so the text is awaited
		// again.
		Notes.await(() -> added.getText().length() > 0);
		out = added;
		assertEquals("Added 2 Notes", out.getText().toString());
		// Each row becomes one note holding its cell values.
		assertEquals(1, Notes.count("plain_text LIKE ?", "%eggs%"));
		assertEquals(1, Notes.count("plain_text LIKE ?", "%bread%"));
	}

	/**
	 * Clicks entry item in the latest picker's list, then presses OK.
	 */
	private static void choose(int item) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		select();
	}

	@Test
	public void secondImportTakesTheFirstSheetsShownChecked() throws Exception {
		// After the loop, A holds worksheet a1 and B holds b1 and b2, each with one Item row.
		store.createSpreadSheet("A");
		store.createSpreadSheet("B");
		String[][] sheets = { { "A", "a1", "apple" }, { "B", "b1", "banana" }, { "B", "b2", "cherry" } };
		for (String[] s : sheets) {
			SpreadSheet sp = store.getSpreadSheet(s[0], true).get(0);
			// The size check lets the second pass over B skip the delete, since B's Sheet1 was
			// removed on the first pass.
			if (sp.getWorkSheet("Sheet1", true).size() > 0)
				sp.deleteWorkSheet(sp.getWorkSheet("Sheet1", true).get(0));
			sp.addWorkSheet(s[1], new String[] { "Item" });
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("Item", s[2]);
			sp.getWorkSheet(s[1], true).get(0).addListRow(row);
		}
		gdocs_import a = Robolectric.buildActivity(gdocs_import.class).setup().get();
		final TextView first = send(a, R.id.user_gdocs_imp, R.id.pw_gdocs_imp, 0, R.id.put_gdocs_imp, R.id.connection_text_imp);
		// Index 1 picks B, then b2 in B's worksheet list, which imports cherry.
		choose(1); // B
		choose(1); // b2
		Notes.await(() -> first.getText().length() > 0);
		final TextView second = send(a, R.id.user_gdocs_imp, R.id.pw_gdocs_imp, 0, R.id.put_gdocs_imp, R.id.connection_text_imp);
		// The second import's pickers show the first entries checked again, not the B and b2
		// chosen before, so OK imports apple from a1.
		select(); // A, as shown checked
		select(); // a1
		Notes.await(() -> second.getText().length() > 0);
		// Only the single a1 row is added, and the cherry note from the first import stays as one.
		assertEquals("Added 1 Notes", second.getText().toString());
		assertEquals(1, Notes.count("plain_text LIKE ?", "%cherry%"));
		assertEquals(1, Notes.count("plain_text LIKE ?", "%apple%"));
	}
}
