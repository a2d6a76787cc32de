/*
 * Replacement (own small stand-in) of the Google spreadsheet client's worksheet row: the non-empty
 * cells of one row of a local worksheet (see WorkSheet), in column order.
 */
package com.pras;

import java.util.ArrayList;

public class WorkSheetRow {
	private ArrayList<WorkSheetCell> cells;

	WorkSheetRow(ArrayList<WorkSheetCell> cells){
		this.cells=cells;
	}

	public ArrayList<WorkSheetCell> getCells(){
		return cells;
	}
}
