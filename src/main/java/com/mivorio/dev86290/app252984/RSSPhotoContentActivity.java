/*
 * Loads the image named by the IMAGE extra through Volley into a TouchImageView and keeps the
 * bitmap for the wallpaper action. It sets TITLE and DESCRIPTION in the sliding panel, with the
 * description's HTML reduced to plain text. The menu shows each action only when its extra is
 * true, and a photo tap and the show-text item toggle the same panel state. The pending image
 * request is cancelled in onDestroy.
 */
package com.mivorio.dev86290.app252984;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;

/**
 * A feed's photo full screen, to pinch-zoom and pan, with its title and text in a panel that slides
 * up from the bottom. The extras PHOTO_WALLPAPER, PHOTO_DOWNLOAD and PHOTO_TEXT offer the actions to
 * set it as wallpaper, download it and show its text.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener, View.OnClickListener {

	private TouchImageView photoView;
	private SlidingPanel textPanel;
	/**
	 * Whether the panel is up; toggleText flips it, so the tap and the menu item stay in step.
	 */
	private boolean textShown = false;
	private String imageUrl;
	/**
	 * Null until the image arrives; the wallpaper action does nothing before that.
	 */
	private Bitmap photo = null;
	private ImageLoader.ImageContainer request = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_photo_content);
		Intent intent = getIntent();
		String title = intent.getStringExtra("TITLE");
		String description = intent.getStringExtra("DESCRIPTION");
		imageUrl = intent.getStringExtra("IMAGE");
		setTitle(title);

		photoView = (TouchImageView) findViewById(R.id.photo_view);
		textPanel = (SlidingPanel) findViewById(R.id.text_panel);
		((TextView) findViewById(R.id.photo_title)).setText(title);
		((TextView) findViewById(R.id.photo_description)).setText(description == null ? "" : Html.fromHtml(description).toString().trim());
		// Taps are listened for only when PHOTO_TEXT is set, so without it only the menu item
		// could open the panel, and that item is hidden too.
		if (intent.getBooleanExtra("PHOTO_TEXT", false)) {
			photoView.setOnClickListener(this);
		}

		// Reuses the list's loader when there is one, so an image it already fetched may come from
		// its cache. Otherwise a new queue is built with the shared LruBitmapCache.
		ImageLoader loader = PhotoFeedAdapter.imageLoader;
		if (loader == null) {
			loader = new ImageLoader(Volley.newRequestQueue(this), LruBitmapCache.getInstance());
		}
		// Without an IMAGE extra no request is made and the view stays empty.
		if (imageUrl != null) {
			request = loader.get(imageUrl, this);
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Volley's ImageLoader may call this at once with a null bitmap while the request is still
		// running, so only a real bitmap is shown.
		if (response.getBitmap() != null) {
			photo = response.getBitmap();
			photoView.setImageBitmap(photo);
			// Asks for a new layout pass now that the view holds a bitmap.
			photoView.requestLayout();
		}
	}

	/**
	 * A failed load leaves the photo blank and the wallpaper action inert.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}

	/**
	 * A tap on the photo shows or hides its text.
	 */
	@Override
	public void onClick(View v) {
		toggleText();
	}

	private void toggleText() {
		textShown = !textShown;
		textPanel.slide(textShown, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_photo_content_menu, menu);
		Intent intent = getIntent();
		menu.findItem(R.id.set_wallpaper).setVisible(intent.getBooleanExtra("PHOTO_WALLPAPER", false));
		menu.findItem(R.id.download).setVisible(intent.getBooleanExtra("PHOTO_DOWNLOAD", false));
		menu.findItem(R.id.show_text).setVisible(intent.getBooleanExtra("PHOTO_TEXT", false));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_wallpaper:
			// Does nothing until the bitmap has loaded; an IOException from the wallpaper manager
			// is shown as a toast.
			if (photo != null) {
				try {
					WallpaperManager.getInstance(this).setBitmap(photo);
					Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		case R.id.download:
			if (imageUrl != null) {
				Uri uri = Uri.parse(imageUrl);
				DownloadManager.Request download = new DownloadManager.Request(uri);
				// Saves under the public Pictures folder, using the URL's last path segment as the
				// file name.
				download.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
				((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(download);
				Toast.makeText(this, R.string.photo_downloading, Toast.LENGTH_SHORT).show();
			}
			return true;
		case R.id.show_text:
			toggleText();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		if (request != null) {
			// Cancelling keeps the listener from being called on this destroyed screen.
			request.cancelRequest();
		}
		super.onDestroy();
	}
}
