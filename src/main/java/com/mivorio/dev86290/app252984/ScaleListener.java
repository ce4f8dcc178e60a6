/*
 * Handles pinch gestures for a TouchImageView. It marks the view as zooming, clamps the running
 * scale and re-applies any clamped factor to the view's matrix about the gesture's focus.
 */
package com.mivorio.dev86290.app252984;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of a TouchImageView: scales about the gesture's focus, keeps saveScale within minScale and
 * maxScale and the image inside the view.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private final TouchImageView view;

	ScaleListener(TouchImageView view, byte unused) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// ZOOM makes TouchListener stop panning on move events while the pinch lasts.
		view.mode = TouchListener.ZOOM;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		float previous = view.saveScale;
		// Clamps the running scale, e.g. saveScale 2, maxScale 3 and a gesture factor of 2 give 3
		// instead of 4.
		view.saveScale = Math.max(view.minScale, Math.min(view.maxScale, previous * factor));
		// The factor actually applied, e.g. 3 / 2 = 1.5, so the matrix never scales past the
		// limits.
		factor = view.saveScale / previous;
		view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		// Scaling about the focus can open gaps at the edges, which this pulls shut.
		TouchListener.keepInView(view);
		return true;
	}
}
