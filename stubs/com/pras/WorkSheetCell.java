/*
 * Replacement (own small stand-in) of the Google spreadsheet client's cell: one value of a row of a
 * local worksheet (see WorkSheet).
 */
package com.pras;

public class WorkSheetCell {
	private String value;

	WorkSheetCell(String value){
		this.value=value;
	}

	public String getValue(){
		return value;
	}
}
