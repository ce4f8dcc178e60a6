/*
 * Acts only when the animation ends, setting the panel GONE so it stops taking layout space and
 * touches.
 */
package com.mivorio.dev86290.app252984;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a SlidingPanel once its slide-out animation has run.
 */
final class PanelAnimationListener implements Animation.AnimationListener {

	private final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}
}
