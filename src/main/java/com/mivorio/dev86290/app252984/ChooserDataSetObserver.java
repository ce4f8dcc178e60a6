package com.mivorio.dev86290.app252984;

import android.database.DataSetObserver;

/**
 * Observer for the data model data set.
 */
final class ChooserDataSetObserver extends DataSetObserver {
	
	/**
	 * Reference to the activity chooser view
	 */
	final ActivityChooserView chooserView; 
	
	/**
	 * Class constructor.
	 * @param cv the chooser view
	 */
	ChooserDataSetObserver(ActivityChooserView cv) {
		super();
		chooserView = cv;
	}
	
	@Override
	public void onChanged() {
		super.onChanged();
		// Forwards the model change to the chooser's adapter; chooserView.adapter must be set
		// before any notification arrives.
		chooserView.adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		chooserView.adapter.notifyDataSetInvalidated();
	}
	
}
