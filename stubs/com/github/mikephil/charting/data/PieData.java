// Replacement for MPAndroidChart 2.x PieData: x labels, one data set and how its values print.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
	public final List<String> xVals;
	public final PieDataSet dataSet;
	public PercentFormatter formatter;
	public float valueTextSize = 13f;
	public int valueTextColor = 0xFF000000;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public void setValueFormatter(PercentFormatter f) {
		formatter = f;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}
}
