// Replacement for MPAndroidChart 2.x PieDataSet: the slices' entries, colours and spacing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	public final List<Entry> entries;
	public final String label;
	public List<Integer> colors = new ArrayList<Integer>();
	public float sliceSpace, selectionShift;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setSliceSpace(float space) {
		sliceSpace = space;
	}

	/**
	 * Stored as given in this stub, while the library's PieDataSet converts the selection shift
	 * from dp to pixels.
	 */
	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}
}
