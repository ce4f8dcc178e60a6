/*
 * FeedAdapter for photo grids. The photo-only and text layouts both go through bindView, which
 * fills only the views the inflated layout contains. setImageLoader must run before rows bind,
 * because every cell uses the one static loader.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Grid cells of a photo feed: the item's thumbnail (or its image) through Volley, and in the text
 * layout its title and description.
 */
final class PhotoFeedAdapter extends FeedAdapter {

	/**
	 * Set on the class, so it serves every adapter and the photo screen.
	 */
	static ImageLoader imageLoader = null;

	PhotoFeedAdapter(Context context, Cursor cursor, int layoutRes) {
		super(context, cursor, layoutRes);
	}

	static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A null thumbnail falls back to the full image; when both are null, the view gets a null
		// URL.
		String url = cursor.getString(cursor.getColumnIndexOrThrow(ItemsContract.THUMB));
		if (url == null) {
			url = cursor.getString(cursor.getColumnIndexOrThrow(ItemsContract.IMAGE));
		}
		((NetworkImageView) view.findViewById(R.id.photo)).setImageUrl(url, imageLoader);
		TextView title = (TextView) view.findViewById(R.id.entry_title);
		// The null check lets a photo-only layout leave out the title view, and the same holds for
		// the description.
		if (title != null) {
			title.setText(cursor.getString(cursor.getColumnIndexOrThrow(ItemsContract.TITLE)));
		}
		TextView description = (TextView) view.findViewById(R.id.entry_description);
		if (description != null) {
			String text = cursor.getString(cursor.getColumnIndexOrThrow(ItemsContract.DESCRIPTION));
			// fromHtml strips tags and decodes entities, and trim removes leftover line breaks;
			// for example "<p>Sun &amp; sea</p>" shows as "Sun & sea".
			description.setText(text == null ? "" : Html.fromHtml(text).toString().trim());
		}
	}
}
