// Replacement for MPAndroidChart 2.x Entry: one value and the index of its x label.
package com.github.mikephil.charting.data;

public class Entry {
	public final float val;
	public final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}
}
