// Replacement for org.achartengine.renderer.XYSeriesRenderer (an outside charting library). Own
// small code written from the app's callers: how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private boolean showLegendItem = true;
	private boolean displayChartValues = false;
	private float chartValuesSpacing = 5f;
	private PointStyle pointStyle = PointStyle.CIRCLE;
	private boolean fillPoints = false;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setShowLegendItem(boolean showLegendItem) {
		this.showLegendItem = showLegendItem;
	}

	public boolean isShowLegendItem() {
		return showLegendItem;
	}

	// When on, each point's y value is written above it, chartValuesSpacing pixels up.
	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setChartValuesSpacing(float chartValuesSpacing) {
		this.chartValuesSpacing = chartValuesSpacing;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	// Touch highlighting is not offered by this replacement; the call changes nothing.
	public void setHighlighted(boolean highlighted) {
	}
}
