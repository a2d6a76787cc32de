// Replacement for org.achartengine.GraphicalView (an outside charting library). Own small code
// written from the app's callers: a View that draws the dataset's series as a line chart (lines
// and points in each series renderer's colour, axes, grid, labels, margins and legend from the
// chart renderer); toBitmap() gives that drawing.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.TreeMap;

/**
 * Draws the dataset as a line chart through one drawChart routine shared by onDraw and toBitmap,
 * reading every style from the renderers at draw time and taking the axis ranges from the points
 * themselves. It handles no touch input, unlike AChartEngine's view, which pans and zooms on touch
 * when the renderer allows it.
 */
public class GraphicalView extends View {

	private static final int DEFAULT_SIZE = 800;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	// The chart as drawn at the view's size (800 x 800 before the view is laid out).
	public Bitmap toBitmap() {
		int width = getWidth() > 0 ? getWidth() : DEFAULT_SIZE;
		int height = getHeight() > 0 ? getHeight() : DEFAULT_SIZE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawChart(new Canvas(bitmap), width, height);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChart(canvas, getWidth(), getHeight());
	}

	private void drawChart(Canvas canvas, int width, int height) {
		Paint paint = new Paint();
		paint.setAntiAlias(renderer.isAntialiasing());
		int[] margins = renderer.getMargins();
		float legendHeight = renderer.isShowLegend() ? renderer.getLegendTextSize() * 2f : 0f;
		float left = margins[1];
		float top = margins[0];
		float right = width - margins[3];
		float bottom = height - margins[2] - legendHeight;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, width, height, paint);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		if (right <= left || bottom <= top) {
			return;
		}

		// The value range of all points; a single value gets a range of one around it.
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (minX == maxX) {
			minX -= 0.5;
			maxX += 0.5;
		}
		if (minY == maxY) {
			minY -= 0.5;
			maxY += 0.5;
		}
		float scaleX = (float) ((right - left) / (maxX - minX));
		float scaleY = (float) ((bottom - top) / (maxY - minY));

		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setStrokeWidth(1f);

		// x labels, grid lines and ticks
		paint.setTextAlign(renderer.getXLabelsAlign());
		Map<Double, String> xLabels = renderer.getXTextLabels();
		if (xLabels.isEmpty() && renderer.getXLabels() > 0) {
			xLabels = new TreeMap<Double, String>();
			for (int i = 0; i < renderer.getXLabels(); i++) {
				// Numeric labels sit at even steps from the lowest to the highest value, unlike
				// AChartEngine's rounded steps: five x labels over 0 to 10 fall at 0, 2.5, 5, 7.5
				// and 10 and, rounded, read 0, 3, 5, 8 and 10.
				double x = minX + (maxX - minX) * i / Math.max(1, renderer.getXLabels() - 1);
				xLabels.put(x, renderer.isXRoundedLabels() ? Long.toString(Math.round(x)) : format(x));
			}
		}
		for (Map.Entry<Double, String> label : xLabels.entrySet()) {
			if (label.getKey() < minX || label.getKey() > maxX) {
				continue;
			}
			float px = left + (float) (label.getKey() - minX) * scaleX;
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(px, top, px, bottom, paint);
			}
			paint.setColor(renderer.getXLabelsColor());
			float py = bottom + renderer.getXLabelsPadding();
			canvas.save();
			canvas.rotate(renderer.getXLabelsAngle(), px, py);
			canvas.drawText(label.getValue(), px, py, paint);
			canvas.restore();
		}

		// y labels and grid lines
		paint.setTextAlign(renderer.getYLabelsAlign());
		Map<Double, String> yLabels = renderer.getYTextLabels();
		if (yLabels.isEmpty() && renderer.getYLabels() > 0) {
			yLabels = new TreeMap<Double, String>();
			for (int i = 0; i < renderer.getYLabels(); i++) {
				double y = minY + (maxY - minY) * i / Math.max(1, renderer.getYLabels() - 1);
				yLabels.put(y, format(y));
			}
		}
		for (Map.Entry<Double, String> label : yLabels.entrySet()) {
			if (label.getKey() < minY || label.getKey() > maxY) {
				continue;
			}
			float py = bottom - (float) (label.getKey() - minY) * scaleY;
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(left, py, right, py, paint);
			}
			paint.setColor(renderer.getYLabelsColor());
			canvas.drawText(label.getValue(), left - renderer.getYLabelsPadding(),
					py + renderer.getLabelsTextSize() / 3f, paint);
		}

		if (renderer.isShowAxes()) {
			paint.setColor(renderer.getAxesColor());
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}

		// the series: a line through the points, then the points
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(2f);
		float legendX = left;
		float legendY = height - legendHeight / 3f;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			// Series renderers are reused by index modulo their count, with a default one when
			// none exist; AChartEngine's factory instead rejects a dataset and renderer whose
			// series counts differ.
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererCount() > 0
					? renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount())
					: new XYSeriesRenderer();
			paint.setColor(seriesRenderer.getColor());
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = left + (float) (series.getX(i) - minX) * scaleX;
				float py = bottom - (float) (series.getY(i) - minY) * scaleY;
				if (i == 0) {
					path.moveTo(px, py);
				}
				else {
					path.lineTo(px, py);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = left + (float) (series.getX(i) - minX) * scaleX;
				float py = bottom - (float) (series.getY(i) - minY) * scaleY;
				canvas.drawCircle(px, py, renderer.getPointSize(), paint);
				if (seriesRenderer.isDisplayChartValues()) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawText(format(series.getY(i)), px, py - seriesRenderer.getChartValuesSpacing(), paint);
					paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				}
			}

			// legend item: a short line with a point, then the series title
			if (renderer.isShowLegend() && seriesRenderer.isShowLegendItem()) {
				float lineLength = renderer.getLegendTextSize() * 2f;
				paint.setStyle(Paint.Style.FILL);
				canvas.drawLine(legendX, legendY - renderer.getLegendTextSize() / 3f, legendX + lineLength,
						legendY - renderer.getLegendTextSize() / 3f, paint);
				canvas.drawCircle(legendX + lineLength / 2f, legendY - renderer.getLegendTextSize() / 3f,
						renderer.getPointSize(), paint);
				paint.setColor(renderer.getLabelsColor());
				paint.setTextSize(renderer.getLegendTextSize());
				paint.setTextAlign(Paint.Align.LEFT);
				String title = series.getTitle() == null ? "" : series.getTitle();
				canvas.drawText(title, legendX + lineLength + 5f, legendY, paint);
				legendX += lineLength + 5f + paint.measureText(title) + renderer.getLegendTextSize();
				paint.setTextSize(renderer.getLabelsTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	// A number with no more than two decimals and no trailing zeros.
	private static String format(double value) {
		if (value == Math.rint(value)) {
			return Long.toString((long) value);
		}
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}
}
