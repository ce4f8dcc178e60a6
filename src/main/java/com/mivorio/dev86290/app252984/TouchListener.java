/*
 * Handles touches on a TouchImageView, sharing its matrix and mode with ScaleListener. Every event
 * first goes to the scale detector. A one-finger drag then pans the matrix, and keepInView pulls
 * the image back to the view's edges after each pan or scale. A release close to the press point
 * counts as a click.
 */
package com.mivorio.dev86290.app252984;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a TouchImageView: hands them to its scale detector, pans a zoomed image with one finger
 * and clicks the view on a tap.
 */
final class TouchListener implements View.OnTouchListener {

	// Values of TouchImageView.mode
	static final int NONE = 0;
	/**
	 * DRAG is set on press and ZOOM by ScaleListener; only DRAG pans.
	 */
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/**
	 * Largest movement in pixels, on each axis, that still counts as a tap.
	 */
	private static final int TAP_SLOP = 3;

	private final TouchImageView view;

	TouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Fed first so a pinch can switch the mode to ZOOM before the move is handled.
		view.mScaleDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// last tracks the previous point for step-by-step panning; start stays at the press
			// point for the tap test.
			view.last.set(x, y);
			view.start.set(x, y);
			view.mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.mode == DRAG) {
				// An image no wider (higher) than the view does not move across (up and down).
				float dx = view.matchViewWidth * view.saveScale > view.viewWidth ? x - view.last.x : 0;
				float dy = view.matchViewHeight * view.saveScale > view.viewHeight ? y - view.last.y : 0;
				view.matrix.postTranslate(dx, dy);
				keepInView(view);
				// Each move pans by the step since the previous event, not since the press.
				view.last.set(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends dragging, so the finger left after a pinch does not pan
			// until pressed again.
			view.mode = NONE;
			// For example, a release 2 px right of the press point clicks, while 3 px does not.
			if (Math.abs(x - view.start.x) < TAP_SLOP && Math.abs(y - view.start.y) < TAP_SLOP) {
				view.performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			view.mode = NONE;
			break;
		}
		// Applied on every event, since the scale detector may have changed the matrix too.
		view.setImageMatrix(view.matrix);
		view.invalidate();
		// Consumes every event so the gesture's later events keep coming here.
		return true;
	}

	/**
	 * Moves the image back so that no gap opens between its edges and the view's.
	 */
	static void keepInView(TouchImageView view) {
		// Reads the current translation from the matrix.
		view.matrix.getValues(view.matrixValues);
		float dx = correction(view.matrixValues[Matrix.MTRANS_X], view.viewWidth, view.matchViewWidth * view.saveScale);
		float dy = correction(view.matrixValues[Matrix.MTRANS_Y], view.viewHeight, view.matchViewHeight * view.saveScale);
		view.matrix.postTranslate(dx, dy);
	}

	/**
	 * Allowed range of the translation: for a view of 100 and an image of 150 it is -50..0, so 10
	 * is moved by -10 and -70 by +20; an image of 60 may sit anywhere in 0..40.
	 */
	private static float correction(float trans, float viewSize, float imageSize) {
		float min = Math.min(0, viewSize - imageSize);
		float max = Math.max(0, viewSize - imageSize);
		return trans < min ? min - trans : (trans > max ? max - trans : 0);
	}
}
