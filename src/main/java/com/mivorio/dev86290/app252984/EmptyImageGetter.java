package com.mivorio.dev86290.app252984;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * An Html.ImageGetter that always returns a placeholder.
 */
final class EmptyImageGetter implements Html.ImageGetter {
	
	/**
	 * Class constructor.
	 */
	EmptyImageGetter() {
		super();
	}

	/**
	 * Gets a drawable for the source. This can be used to 
	 * remove remote images from html content so that the text does not
	 * shift while the image is being loaded.
	 */
	@Override
	public Drawable getDrawable(String source) {
		// Every source, including null, gets the same shared transparent drawable, and nothing is
		// loaded.
		return EntryCursorAdapter.placeholder;
	}

}
