// Replacement for MPAndroidChart 2.x ColorTemplate: palettes of distinct slice colours.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
	/**
	 * These palettes hold other colours than the library's arrays of the same names, so slice
	 * colours will not match the real library.
	 */
	public static final int[] VORDIPLOM_COLORS = { 0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFD54F, 0xFFBA68C8 };
	public static final int[] JOYFUL_COLORS = { 0xFFF06292, 0xFF4DD0E1, 0xFFAED581, 0xFFFF8A65, 0xFF9575CD };
	public static final int[] COLORFUL_COLORS = { 0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFFBC02D, 0xFF7B1FA2 };
	public static final int[] LIBERTY_COLORS = { 0xFF00796B, 0xFF5D4037, 0xFF455A64, 0xFFC2185B, 0xFF512DA8 };
	public static final int[] PASTEL_COLORS = { 0xFFB2DFDB, 0xFFFFCCBC, 0xFFD1C4E9, 0xFFF0F4C3, 0xFFB3E5FC };

	public static int getHoloBlue() {
		return 0xFF33B5E5;
	}
}
