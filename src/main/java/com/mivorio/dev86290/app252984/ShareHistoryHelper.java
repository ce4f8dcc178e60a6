/*
 * Builds a plain-text ACTION_SEND intent carrying the app name as subject and the share text as
 * body.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.content.Intent;

/**
 * The intent that shares the app.
 */
public final class ShareHistoryHelper {
	public static Intent createShareIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A text/plain type lets any text-sharing app offer itself.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
		return intent;
	}
}
