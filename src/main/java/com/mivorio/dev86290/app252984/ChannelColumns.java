package com.mivorio.dev86290.app252984;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class contains constants for the Channel table.
 * 
 */
public final class ChannelColumns implements BaseColumns {

	/**
	 * The content:// style URL for the channels table
	 */
	public static final Uri CHANNELS_URI = Uri.parse("content://com.mivorio.dev86290.app252984.provider.YouTubeFeed/channels");
}
