package com.norsarex.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager with a page-turning effect, and a record of each position's page object for the
 * adapter.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect { CubeOut }

	HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * CubeOut turns each page about the edge it shares with its neighbour, like the faces of a
	 * cube seen from outside.
	 */
	public void setTransitionEffect(TransitionEffect effect) {
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setPivotX(position < 0 ? page.getWidth() : 0);
				page.setPivotY(page.getHeight() * 0.5f);
				page.setRotationY(90f * position);
			}
		});
	}

	public void setObjectForPosition(Object obj, int position) {
		objects.put(position, obj);
	}

	/**
	 * Returns the child the adapter matches with the object recorded for position, or null.
	 */
	public View findViewFromObject(int position) {
		Object obj = objects.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			if (getAdapter().isViewFromObject(getChildAt(i), obj)) {
				return getChildAt(i);
			}
		}
		return null;
	}
}
