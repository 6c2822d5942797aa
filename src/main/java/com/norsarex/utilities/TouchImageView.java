/*
 * Keeps a private Matrix that a pinch detector scales and a drag detector translates. After every
 * touch event, the matrix is written back as the image matrix, so gestures accumulate on top of
 * the fitted image.
 */
package com.norsarex.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image zooms with a pinch and pans with a drag.
 */
public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();
	ScaleGestureDetector scaleDetector;
	GestureDetector dragDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// postScale stacks on the current transform around the pinch focus, so zooms
				// compound: two pinches of 1.5 give 2.25.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are the previous position minus the current one, so they are
				// negated: a finger moving 10 px right gives distanceX -10 and shifts the image
				// +10.
				matrix.postTranslate(-distanceX, -distanceY);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch starts from the fitted image's matrix.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			// Runs only on the first touch; later events skip this branch, so the accumulated
			// matrix is not reset to the fitted one.
			setScaleType(ScaleType.MATRIX);
		}
		scaleDetector.onTouchEvent(event);
		dragDetector.onTouchEvent(event);
		setImageMatrix(matrix);
		// Returning true claims the gesture, so the view keeps getting the move and up events both
		// detectors need.
		return true;
	}
}
