// Replacement for org.achartengine.chart.PointStyle (an outside charting library). Own small code
// written from the app's callers: only the point style the app uses.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
