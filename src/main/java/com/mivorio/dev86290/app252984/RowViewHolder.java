/*
 * Caches one playlist row's child views so recycled rows skip repeated lookups.
 */
package com.mivorio.dev86290.app252984;

import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder
{
	TextView titleView;
	TextView descriptionView;
	ImageView playMarkerView;
	TextView statusView;
	TextView dateView;
}
