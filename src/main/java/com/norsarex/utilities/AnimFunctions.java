/*
 * Creates two view animations: one widens a view from zero to a share of its layout width while
 * fixing its height, and one spins a view about its own centre without end. expand changes the
 * view's layout params as soon as it is called, so the returned animation should be started on
 * that same view.
 */
package com.norsarex.utilities;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class AnimFunctions {
	
	public Boolean isAnimating = true;

	/**
	 * Target sizes come from the layout params, not from the measure pass, so they must already
	 * hold pixel values.
	 */
	@SuppressLint("NewApi")
	public Animation expand(final View view,long time , int Size) {
		view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = view.getLayoutParams().height;
		final int targetWidth = view.getLayoutParams().width;
        
		// Size is a percentage of the current width
		final int ta = targetWidth * Size / 100; 
		System.out.println(Size + "b");
        System.out.println(ta + "c");
        System.out.println(view.getLayoutParams().width + "d");
        System.out.println(targetHeight + "e");
		
		// Zeroing both sides before making the view visible keeps it from showing at full size
		// before the first frame.
		view.getLayoutParams().height = 0;
		view.getLayoutParams().width = 0;
		view.setVisibility(View.VISIBLE);
		this.isAnimating = true;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				System.out.println(targetHeight + "f");
				System.out.println(ta + "g");
				view.getLayoutParams().height =  targetHeight;
				// Width grows linearly from 0 to ta. The multiply runs before the division, so a
				// width of 250 with Size 40 gives 100.
				view.getLayoutParams().width = (int) (ta * interpolatedTime);
				
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(time);
		return a;
	}
	
	
	/**
	 * Pivots at half the view's own width and height, turns at a constant rate and repeats until
	 * cancelled.
	 */
	public RotateAnimation rotateAnimationToSelf(long duration) {
		
		RotateAnimation rAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rAnimation.setInterpolator(new LinearInterpolator());
		rAnimation.setDuration(duration);
		rAnimation.setRepeatCount(Animation.INFINITE);
		
		return rAnimation;
	}
	

	
}
