// Replacement for MPAndroidChart 2.x Easing: the easing named by PartyWiseReport.
package com.github.mikephil.charting.animation;

public class Easing {
	public enum EasingOption { EaseInOutQuad }
}
