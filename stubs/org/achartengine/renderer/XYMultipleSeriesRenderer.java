// Replacement for org.achartengine.renderer.XYMultipleSeriesRenderer (an outside charting
// library). Own small code written from the app's callers: how the whole line chart is drawn
// (labels, colours, margins, grid, legend) and one XYSeriesRenderer per series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
	private int xLabels = 5;
	private int yLabels = 5;
	private boolean xRoundedLabels = true;
	private float labelsTextSize = 10f;
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float xLabelsPadding = 0f;
	private float yLabelsPadding = 0f;
	private float xLabelsAngle = 0f;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private int marginsColor = Color.TRANSPARENT;
	private boolean applyBackgroundColor = false;
	private int backgroundColor = Color.BLACK;
	private boolean showAxes = true;
	private int axesColor = Color.LTGRAY;
	private boolean showGrid = false;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private float pointSize = 3f;
	private boolean antialiasing = true;
	private boolean showLegend = true;
	private float legendTextSize = 12f;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	public Map<Double, String> getYTextLabels() {
		return yTextLabels;
	}

	// How many numeric labels an axis gets when it has no text labels; 0 turns them off.
	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	// Numeric x labels are written as whole numbers when on.
	public void setXRoundedLabels(boolean xRoundedLabels) {
		this.xRoundedLabels = xRoundedLabels;
	}

	public boolean isXRoundedLabels() {
		return xRoundedLabels;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	// Colour of the legend text.
	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setXLabelsColor(int xLabelsColor) {
		this.xLabelsColor = xLabelsColor;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	// There is one y axis, so every index names it.
	public void setYLabelsColor(int index, int yLabelsColor) {
		this.yLabelsColor = yLabelsColor;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	public void setXLabelsAlign(Paint.Align xLabelsAlign) {
		this.xLabelsAlign = xLabelsAlign;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align yLabelsAlign) {
		this.yLabelsAlign = yLabelsAlign;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setXLabelsPadding(float xLabelsPadding) {
		this.xLabelsPadding = xLabelsPadding;
	}

	public float getXLabelsPadding() {
		return xLabelsPadding;
	}

	public void setYLabelsPadding(float yLabelsPadding) {
		this.yLabelsPadding = yLabelsPadding;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public void setXLabelsAngle(float xLabelsAngle) {
		this.xLabelsAngle = xLabelsAngle;
	}

	public float getXLabelsAngle() {
		return xLabelsAngle;
	}

	// Top, left, bottom, right, in pixels.
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor) {
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	// Radius of the points, in pixels.
	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	// The calls below have no effect on this replacement's line chart: it draws no chart or axis
	// titles, no bars, no per-point values from the whole-chart renderer, no zoom buttons, always
	// runs its x axis horizontally and always sizes the legend to its text.
	public void setChartTitleTextSize(float size) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setDisplayValues(boolean display) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setOrientation(Orientation orientation) {
	}

	public void setFitLegend(boolean fit) {
	}
}
