/*
 * One-shot layout callback for Flickr3244's grid: it unregisters itself, records that layout is
 * done, and then gives the kept adapter to the grid.
 */
package com.mivorio.dev86290.app252984;

import android.view.ViewTreeObserver;

/**
 * On the grid's first layout, marks Flickr3244 laid out and attaches the adapter it has kept.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final Flickr3244 owner;

	GlobalLayoutListener(Flickr3244 owner) {
		this.owner = owner;
	}

	@Override
	public void onGlobalLayout() {
		// Global layout fires on every layout pass, so the listener removes itself first to run
		// only once.
		owner.findViewById(R.id.gridview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
		owner.layoutDone = true;
		owner.setFeedAdapter(owner.feedAdapter);
	}
}
