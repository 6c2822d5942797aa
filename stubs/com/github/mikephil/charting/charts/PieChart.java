// Replacement for MPAndroidChart 2.x PieChart: draws one slice per entry by its share of the total,
// labelled with its value (its percentage when asked) and a legend of the x labels at the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
	private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private PieData data;
	/**
	 * Several of these settings are only stored: rotation on drag, tap highlighting, the drag
	 * friction and the selection listener are never used, since this stub handles no touch, unlike
	 * MPAndroidChart, which rotates the pie on drag and highlights a slice and calls the listener
	 * on tap.
	 */
	private boolean usePercent, drawHole = true, drawCenterText = true, rotationEnabled = true, highlightPerTap = true;
	private String description = "";
	private float offL, offT, offR, offB, friction = 0.9f, holeRadius = 50f, circleRadius = 55f, rotation = 270f;
	private int holeColor = Color.WHITE, circleColor = Color.WHITE, circleAlpha = 100;
	private OnChartValueSelectedListener listener;
	private Highlight[] highlighted;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUsePercentValues(boolean b) { usePercent = b; }
	public void setDescription(String s) { description = s; }
	public void setExtraOffsets(float l, float t, float r, float b) { offL = l; offT = t; offR = r; offB = b; }
	public void setDragDecelerationFrictionCoef(float f) { friction = f; }
	public void setDrawHoleEnabled(boolean b) { drawHole = b; }
	public void setHoleColor(int c) { holeColor = c; }
	public void setTransparentCircleColor(int c) { circleColor = c; }
	public void setTransparentCircleAlpha(int a) { circleAlpha = a; }
	public void setHoleRadius(float r) { holeRadius = r; }
	public void setTransparentCircleRadius(float r) { circleRadius = r; }
	public void setDrawCenterText(boolean b) { drawCenterText = b; }
	public void setRotationAngle(float a) { rotation = a; }
	public void setRotationEnabled(boolean b) { rotationEnabled = b; }
	public void setHighlightPerTapEnabled(boolean b) { highlightPerTap = b; }
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
	public void setData(PieData d) { data = d; }
	/**
	 * Highlights are only kept here and change nothing in the drawing, whereas MPAndroidChart
	 * draws the highlighted slices.
	 */
	public void highlightValues(Highlight[] h) { highlighted = h; }
	public Legend getLegend() { return legend; }

	/** Draws the chart at once; the easing is not played. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas c) {
		if (data == null)
			return;
		PieDataSet set = data.dataSet;
		float d = getResources().getDisplayMetrics().density, ts = 12f * d, xs = legend.xEntrySpace * d, total = 0, lw = 0;
		for (Entry e : set.entries)
			total += e.val;
		p.setTextSize(ts);
		for (String x : data.xVals)
			lw = Math.max(lw, p.measureText(x));
		lw += ts + 3 * xs;
		float l = offL * d, t = offT * d, w = getWidth() - offR * d - lw - l, h = getHeight() - offB * d - t;
		float r = Math.min(w, h) / 2, cx = l + w / 2, cy = t + h / 2, a = rotation, gap = (float) Math.toDegrees(set.sliceSpace * d / r);
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		for (int i = 0; i < set.entries.size(); i++) {
			float sweep = set.entries.get(i).val / total * 360;
			p.setColor(set.colors.get(i % set.colors.size()));
			c.drawArc(oval, a + gap / 2, Math.max(sweep - gap, 0), true, p);
			a += sweep;
		}
		if (drawHole) {
			p.setColor(circleColor);
			p.setAlpha(circleAlpha);
			c.drawCircle(cx, cy, r * circleRadius / 100, p);
			p.setColor(holeColor);
			c.drawCircle(cx, cy, r * holeRadius / 100, p);
		}
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(data.valueTextSize * d);
		p.setColor(data.valueTextColor);
		float lr = drawHole ? r * (1 + holeRadius / 100) / 2 : r * 0.65f, dy = -(p.ascent() + p.descent()) / 2;
		a = rotation;
		for (Entry e : set.entries) {
			float sweep = e.val / total * 360, v = usePercent ? e.val / total * 100 : e.val;
			double m = Math.toRadians(a + sweep / 2);
			c.drawText(data.formatter != null ? data.formatter.format(v) : String.valueOf(v), cx + lr * (float) Math.cos(m), cy + lr * (float) Math.sin(m) + dy, p);
			a += sweep;
		}
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextSize(ts);
		float lx = getWidth() - offR * d - lw + xs, y = t + legend.yOffset * d;
		for (int i = 0; i < set.entries.size(); i++) {
			p.setColor(set.colors.get(i % set.colors.size()));
			c.drawRect(lx, y, lx + ts, y + ts, p);
			p.setColor(Color.BLACK);
			c.drawText(data.xVals.get(set.entries.get(i).xIndex), lx + ts + xs, y + ts * 0.85f, p);
			y += ts + legend.yEntrySpace * d;
		}
		if (!description.isEmpty()) {
			p.setTextAlign(Paint.Align.RIGHT);
			c.drawText(description, getWidth() - offR * d, getHeight() - offB * d, p);
		}
	}
}
