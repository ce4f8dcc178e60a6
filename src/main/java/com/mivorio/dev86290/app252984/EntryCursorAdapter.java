package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * EntryCursorAdapter provides the activity queryCursor for a ListView of Entry items.
 * 
 */
public final class EntryCursorAdapter extends CursorAdapter {
	
	/**
	 * The placeholder drawable to be used for missing images in Html content.
	 */
	protected static ColorDrawable placeholder = new ColorDrawable(Color.TRANSPARENT);
	
	/**
	 * An image getter to return the placeholder for empty images in Html content.
	 */
	static Html.ImageGetter imageGetter = new EmptyImageGetter();

	/**
	 * Should we show icon thumbnails.
	 */
	protected boolean showThumbnails = false;
	
	/**
	 * The desired width of the thumbnail views.
	 */
	protected int thumbWidth = 0;

	/**
	 * The desired height of the thumbnail views.
	 */
	protected int thumbHeight = 0;

	/**
	 * The mode constant for the Gravity attribute.
	 */
	protected int thumbGravity = Gravity.CENTER;

	/**
	 * The application context.
	 */
	protected Context context;
	
	/**
	 * The layout inflater.
	 */
	protected final LayoutInflater inflater;
	
	/**
	 * The layout resource Id to use when inflating the view.
	 */
	protected int layoutResId;
	
	/**
	 * The column index of the _id value for the cursor.
	 */
	protected int idColumn;
	
	/**
	 * The column index of the title attribute.
	 */
	protected int titleColumn;
	
	/**
	 * The column index of the description attribute.
	 */
	protected int descriptionColumn;
	
	/**
	 * The column index of the publication date attribute.
	 */
	protected int pubDateColumn;

	/**
	 * The column index of the thumb attribute.
	 */
	protected int thumbColumn;
	
	/**
	 * The view Id of the view that shows the title.
	 */
	protected int titleViewId;
	
	/**
	 * The view Id of the view that shows the description.
	 */
	protected int descriptionViewId;
	
	/**
	 * The view Id of the view that shows the date.
	 */
	protected int dateViewId;
	
	/**
	 * The view Id of the view that shows the thumbnail.
	 */
	protected int thumbnailViewId;
	
	/**
	 * The list view showing the entries.
	 */
	protected ListView listView;
	
	/**
	 * Is there a header view.
	 */
	protected boolean hasHeaderView;
	
	/**
	 * Hide the dates that are shown on each row.
	 */
	protected boolean hideDate;


	
	
	/**
	 * Class constructor.
	 * @param ctx the application context
	 * @param query a Cursor for the data to display
	 * @param lv a pointer to the list view
	 * @param itemLayoutId the layout Id for the view for each entry
	 */
	public EntryCursorAdapter(Context ctx, Cursor query, ListView lv, int itemLayoutId) {
		// true registers a content observer, so onContentChanged runs whenever the underlying data
		// changes.
		super(ctx, query, true);
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		layoutResId = itemLayoutId;

		// Record the original indices to optimize the bindView method
		idColumn = query.getColumnIndexOrThrow(EntryColumns._ID);
		titleColumn = query.getColumnIndexOrThrow("title");
		descriptionColumn = query.getColumnIndexOrThrow("description");
		pubDateColumn = query.getColumnIndexOrThrow("pubdate");
		thumbColumn = query.getColumnIndexOrThrow("thumb");

		// Use the defaults ... 
		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;
		thumbnailViewId = R.id.thumbnail;
		
		// Show thumbnails for the defined list item layouts
		showThumbnails = true;

		// Save a pointer to the list view
		listView = lv; 

		// Do not hide the dates
		hideDate = false;

		// No header view by default
		hasHeaderView = false; 
	}


	/**
	 * Bind an existing view to the cursor.
	 */
	@Override
	public void bindView(View view, Context ctx, Cursor query) {
	
	// A null view, cursor or holder binds nothing, and a recycled row then keeps its old content.
	if(view != null){
			if(query != null) {
				// Get the value in each cell for the passed-in view and display it
				// using the columns defined in the initializer.
			    EntryViewHolder viewHolder = (EntryViewHolder) view.getTag();
				if(viewHolder != null) {
					// The id is stored so onContentChanged can find this row again after a reload.
					viewHolder.entryId = query.getInt(idColumn);
				    if(showThumbnails) {
				    	// get the image url
				    	if(viewHolder.thumbnailView != null) {
					    	String thumb = query.getString(thumbColumn);
					    	// A failed load shows youtube_feed_default.
					    	Picasso.with(viewHolder.thumbnailView.getContext())
					    			.load(thumb)
					    			.placeholder(null)
					    			.error(R.drawable.youtube_feed_default)
					    			.into(viewHolder.thumbnailView);
				    	}
				    }
					if(viewHolder.titleView != null) {
					    String title = query.getString(titleColumn);
					    if(title != null) {
					    	// Titles are parsed as HTML, and every embedded image becomes the
					    	// shared transparent placeholder, so no image is fetched.
					    	viewHolder.titleView.setText(Html.fromHtml(title, imageGetter, null));
					    } else {
						    viewHolder.titleView.setText("");
					    }
					}
					if(viewHolder.descriptionView != null) {
					    String description = query.getString(descriptionColumn);
					    if(description != null) { 
					    	String title = query.getString(titleColumn);
					    	// If the description is the same as the title or empty, hide the view
					    	if(description.equals(title) || description.equals("")) {
					    		viewHolder.descriptionView.setVisibility(View.GONE);
					    	} else {
					    		description = description.replaceAll("^\\s+",  "");
					    		viewHolder.descriptionView.setText(description);
					    		// A recycled row may have been hidden by an earlier bind.
					    		if(viewHolder.descriptionView.getVisibility() != View.VISIBLE) {
					    			viewHolder.descriptionView.setVisibility(View.VISIBLE);
					    		}
					    	}
					    } else {
					    	viewHolder.descriptionView.setVisibility(View.GONE);
					    }
					}

					// Set the date text view up to display the date correctly.
					if(viewHolder.dateView != null) {
					    String pubDate = query.getString(pubDateColumn);
					    // The date is shown relative to now. A blank or unparseable date clears
					    // the text but leaves the visibility as it was.
					    if((pubDate != null) && !pubDate.equals("")) {
						    Date date = DateFormatter.parseDate(pubDate);
						    Date compareDate = new Date();
						    if(date != null) {
						    	String dateText = DateFormatter.formatRelativeDate(date, compareDate);
						    	viewHolder.dateView.setText(dateText);
						    	viewHolder.dateView.setVisibility(View.VISIBLE);
						    } else {
							    viewHolder.dateView.setText("");
						    }
					    } else {
						    viewHolder.dateView.setText("");
					    }
					}
				}
			}
		}
	}

	/**
	 * Create a new view for the cursor and store its child views in a view holder.
	 */
	@Override
	public View newView(Context ctx, Cursor query, ViewGroup parent) {
		// attachToRoot is false because the list attaches the row itself.
		View newView = inflater.inflate(layoutResId, parent, false);
		if(newView != null) {
			// Get references to the child views of the row we just inflated.
		    final EntryViewHolder viewHolder = new EntryViewHolder();
		    viewHolder.titleView = (TextView) newView.findViewById(titleViewId);
		    viewHolder.descriptionView = (TextView) newView.findViewById(descriptionViewId);
		    viewHolder.dateView = (TextView) newView.findViewById(dateViewId);
		    // With hideDate, the date view is hidden once and removed from the holder, so bindView
		    // never touches it.
		    if(hideDate) {
		    	if(viewHolder.dateView != null) {
		    		viewHolder.dateView.setVisibility(View.GONE);
		    	}
		    	viewHolder.dateView = null;
		    }
		    if(showThumbnails) {
		    	viewHolder.thumbnailView = (ImageView) newView.findViewById(thumbnailViewId);
		    } else {
		    	viewHolder.thumbnailView = null;
		    }
		    // Both sizes must be nonzero. The params are FrameLayout ones, so the thumbnail and
		    // its selector are expected inside a FrameLayout.
		    if((thumbWidth != 0) && (thumbHeight != 0) && (viewHolder.thumbnailView != null)) {
		    	viewHolder.thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));

		    	// Also apply this to the selector object, if the layout has one
		    	ImageView thumbnailSelector = (ImageView) newView.findViewById(R.id.thumbnail_selector);
		    	if(thumbnailSelector != null) {
		    		thumbnailSelector.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
		    	}
		    }
		    // bindView and onContentChanged read the holder back from this tag.
		    newView.setTag(viewHolder);
		}
	    return newView;
	}


	/**
	 * Keeps the first visible entry in place after being notified that
	 * the content has changed.
	 */
	@Override
	protected void onContentChanged() {
		// Get the currently visible first position or entry id.
		// We cannot assume that the view offsets will not change so we need to get most of details later.

		int oldFirstPos = 0;
		// -1 means there is no anchor entry, and restoring is skipped.
		int firstEntryId = -1;
		if(listView != null) {
			oldFirstPos = listView.getFirstVisiblePosition();
			// The header is not a cursor row, so one is subtracted. A negative result means the
			// header is on top, and no anchor is kept.
			if(hasHeaderView) {
				oldFirstPos--;
			}
			if(oldFirstPos >= 0) {
				View firstView = listView.getChildAt(0);
				if(firstView != null) {
					EntryViewHolder viewHolder = (EntryViewHolder) firstView.getTag();
					if(viewHolder != null) {
						firstEntryId = viewHolder.entryId;
					}
				}
			}
		}
		
		// Reload the cursor.
		super.onContentChanged();

		// If the firstEntryId is still set, find that entry in the reloaded cursor.
		// If its position changed, reselect it using the current view offset
		// so that the list does not jump.
		if((firstEntryId != -1) && (listView != null)) {
			// Linear scan of the reloaded cursor for the saved id; the position counts from row 0.
			Cursor query = getCursor();
			if((query != null) && !query.isClosed()) {
				if(query.moveToFirst()) {
					int newFirstPos = 0;
					do {
						int rowId = query.getInt(idColumn);
						if(rowId == firstEntryId) {
							// Example: the entry was at cursor row 3 and is now at row 5, and the
							// list shows position 4 first (header present). The new selection is 5
							// - 3 + 4 = 6, with the same top offset.
							if(newFirstPos != oldFirstPos) {
								// The current ListView has the "old first position" but the entry has moved.
								int newSelection = newFirstPos - oldFirstPos + listView.getFirstVisiblePosition();
								// The ListView offset is based on the current view offset
								int newSelectionOffset = 0;
								View firstView = listView.getChildAt(0);
								if(firstView != null) {
									newSelectionOffset = firstView.getTop();
								}
								// Now replace the listview selection with the adjusted offset.
								listView.setSelectionFromTop(newSelection, newSelectionOffset);
							}
							break;
						}
						newFirstPos++;
					} while(query.moveToNext());
				}
			}
		}
	}
	
	
}
