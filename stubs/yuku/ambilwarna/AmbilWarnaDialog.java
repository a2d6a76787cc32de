// Replacement for yuku.ambilwarna.AmbilWarnaDialog (an outside colour-picker library). Own small
// code written from the app's callers: a dialog with colour swatches and a preview of the chosen
// colour; OK hands that colour to onOk, Cancel (or Back) calls onCancel.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lets the user pick only one of 20 fixed swatches, previewed at the top, where AmbilWarna offers
 * a continuous hue, saturation and value picker; OK passes the last swatch tapped to onOk, or the
 * starting colour if none was tapped.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private static final int COLUMNS = 5;

	private final AlertDialog dialog;
	private int color;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		this.color = color;
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (40 * density);
		int gap = (int) (4 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(gap * 4, gap * 4, gap * 4, gap * 4);

		final View preview = new View(context);
		preview.setBackgroundColor(color);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));

		// 16 hues at full strength, then white, two greys and black.
		int[] swatches = new int[20];
		for (int i = 0; i < 16; i++) {
			swatches[i] = Color.HSVToColor(new float[] { i * 22.5f, 1f, 1f });
		}
		swatches[16] = Color.WHITE;
		swatches[17] = Color.LTGRAY;
		swatches[18] = Color.DKGRAY;
		swatches[19] = Color.BLACK;

		LinearLayout row = null;
		for (int i = 0; i < swatches.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row);
			}
			final int swatch = swatches[i];
			View button = new View(context);
			button.setBackgroundColor(swatch);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AmbilWarnaDialog.this.color = swatch;
					preview.setBackgroundColor(swatch);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1f);
			params.setMargins(gap, gap, gap, gap);
			row.addView(button, params);
		}

		dialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, AmbilWarnaDialog.this.color);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}
}
