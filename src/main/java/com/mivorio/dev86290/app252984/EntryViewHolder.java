package com.mivorio.dev86290.app252984;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A view holder to optimize the list view performance by setting references
 * to the UI views for an entry row.
 * 
 */
public final class EntryViewHolder {
	
	/**
	 * A pointer to the title view.
	 */
	TextView titleView = null;
	
	/**
	 * A pointer to the description view.
	 */
	TextView descriptionView = null;

	/**
	 * A pointer to the date view.
	 */
	TextView dateView = null;

	/**
	 * A pointer to the thumbnail view.
	 */
	ImageView thumbnailView = null;

	/**
	 * The _id attribute of the row.
	 */
	int entryId = 0;
	
	
	
	/**
	 * Class constructor.
	 */
	protected EntryViewHolder() {
		// Views start null and entryId starts at 0; bindView skips any view left null.
		super();
	}
	
}
