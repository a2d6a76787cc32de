/*
 * Same drawing flow as SPen_Example_SAMMEditor, but picture() turns the decoded picture upright
 * from its EXIF orientation before background() scales it. Only the 90, 180 and 270 degree
 * orientations rotate it; any other value leaves it as it is.
 */
package com.belronor.jnmdemo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;

import java.io.IOException;

/**
 * Drawing over a note's picture ("ExtraSelectedPath"). Works as SPen_Example_SAMMEditor; the
 * picture is turned upright as its EXIF orientation says.
 */
public class SPen_annot extends SPen_Example_SAMMEditor {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.Annotate).toString() + " - " + getText(R.string.app_name).toString());
	}

	@Override
	protected Bitmap picture(String path) {
		Bitmap bm = super.picture(path);
		int degrees = 0;
		// An unreadable EXIF block leaves degrees at 0.
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bm == null || degrees == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 and 270 degrees width and height swap, e.g. 1600x1200 becomes 1200x1600, so
		// background's ratio uses the upright size.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}
}
