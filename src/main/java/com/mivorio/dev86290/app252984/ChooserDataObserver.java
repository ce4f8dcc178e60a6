package com.mivorio.dev86290.app252984;

import android.database.DataSetObserver;

/**
 * Observes the data model and forwards its changes to the parent view.
 */
final class ChooserDataObserver extends DataSetObserver {
	final ActivityChooserView chooser;

	/**
	 * Creates a new instance.
	 * 
	 * @param chooser
	 *            The parent view.
	 */
	ChooserDataObserver(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		// Forwards every model change to the owning chooser view through its static handler.
		ActivityChooserView.handleDataSetChanged(this.chooser);
	}
}
