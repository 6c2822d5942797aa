// Replacement for MPAndroidChart 2.x PercentFormatter: prints a value as a percentage.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
	public String format(float value) {
		return String.format(java.util.Locale.US, "%.1f %%", value);
	}
}
