// Replacement for MPAndroidChart 2.x Legend: where and how PieChart lists the x labels.
package com.github.mikephil.charting.components;

public class Legend {
	public enum LegendPosition { RIGHT_OF_CHART }

	public LegendPosition position = LegendPosition.RIGHT_OF_CHART;
	public float xEntrySpace = 6f, yEntrySpace, yOffset;

	public void setPosition(LegendPosition p) {
		position = p;
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}

	public void setYOffset(float offset) {
		yOffset = offset;
	}
}
