// Replacement for MPAndroidChart 2.x Highlight: a highlighted value (no state needed here).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
