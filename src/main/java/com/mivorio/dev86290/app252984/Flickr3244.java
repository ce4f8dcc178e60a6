/*
 * Shows a photo RSS feed in a four-column grid instead of a list, filling in the hooks that
 * RSSActivityBase declares. onCreate builds the grid and registers click, long-click and
 * global-layout listeners before handing over to the base class. createFeedAdapter and
 * setFeedAdapter are the hooks through which feed adapters are built and attached to the grid.
 * Entries open RSSPhotoContentActivity, and addPhotoExtras turns on the wallpaper, download and
 * text options in that detail intent.
 */
package com.mivorio.dev86290.app252984;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3244 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		
	private static NavigationListProvider navigationListProvider = new NavigationListProvider();
        
    private final int gridColumns = 4;
    
    private final boolean showTitle = true;
    private final boolean showDescription = true;
    private final boolean showThumbnails = true;
    
    private GridView gridView = null;
    /**
     * The adapter is attached to the grid only once this is true; until then setFeedAdapter just
     * keeps it in feedAdapter.
     */
    boolean layoutDone = false;
    
    private boolean pendingLoad = true;
    private boolean ready = false;
    
    FeedAdapter feedAdapter = null;
    
    @Override
	protected final LinkAction getContentMode() {
		return LinkAction.SHOW_RSS_CONTENT;
	}
    
    @Override
	protected final FeedAdapter createFeedAdapter(Cursor cursor) {
    	// The Volley ImageLoader is built once per activity over the shared LruBitmapCache
    	// instance and then set on PhotoFeedAdapter statically, so every PhotoFeedAdapter uses the
    	// loader that was set last.
    	if (imageLoader==null) {
    		// standardowa implementacja Volley
    		RequestQueue requestQueue = Volley.newRequestQueue(this);
    		imageLoader = new ImageLoader(requestQueue, LruBitmapCache.getInstance());
    	}
		PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getEntryLayoutRes());	
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return adapter;
	}
	
	@Override
	protected final void addPhotoExtras(Intent detail) {
		if (detail != null) {
			detail.putExtra("PHOTO_WALLPAPER", true);
			detail.putExtra("PHOTO_DOWNLOAD", true);
			detail.putExtra("PHOTO_TEXT", true);
		}	
	}
    
    /**
     * When true, getEntryLayoutRes picks the text-only entry layout instead of the photo layout.
     */
    private boolean textMode = false;
	
	@Override
	protected final void setFeedAdapter(FeedAdapter adapter) {
		feedAdapter = adapter;
		// Both a grid and a finished layout are needed; otherwise the adapter is only stored and
		// attached later.
		if (gridView != null && layoutDone) {
			gridView.setAdapter(feedAdapter);
		}
	}
	
    @Override
	protected final boolean supportsLongClick() {
		return true;
	}

    @Override
	protected final boolean isReady() {
		return ready ;
	}
	
	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr3244_rss_feed_url);
	}

	@Override
	protected final int getEntryLayoutRes() {
		return textMode ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}

	/**
	 * Entries are shown in the grid, so no ListView is returned.
	 */
	@Override
	protected final ListView getListView() {
		return null;
	}

	@Override
	protected final FeedAdapter getFeedAdapter() {
		return feedAdapter;
	}

	@Override
	protected final String getFeedTitle() {
		return "RSS Photo Feed";
	}

	@Override
	protected final void onEmptyFeed() {
	}

	@Override
	protected final void onFeedReady() {
	}	
	
	@Override
	protected final Class<?> getDetailActivityClass() {
		return RSSPhotoContentActivity.class;
	}

	@Override
	protected final Intent createSelfIntent() {
		return ActionBarHelper.createIntent(this, Flickr3244.class);
	}
	
	/**
	 * The navigation list appears only when the provider reports list mode for this activity.
	 */
	@Override
	protected final boolean shouldShowList() {
        return navigationListProvider.isNavigationMode(this, "list");
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The layout and grid are set up before super.onCreate, so they already exist while the
    	// base class runs its own creation.
    	setContentView(R.layout.photo_feed_grid);
    	layoutDone = false;
		gridView = (GridView) findViewById(R.id.gridview);
		if (gridView != null) {
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setNumColumns(gridColumns);
			ViewTreeObserver vto = gridView.getViewTreeObserver();
	        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		}
    	 
    	 super.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
        
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
		// The grid position is passed straight to the base class's openEntry.
		openEntry(position);
	}
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position,	long id) {
    	
    	showEntryOptions(position);    	 
        return true; // consumed
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
   
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    int scrollX=0;
    int scrollY=0;
    
    private int firstVisible = 0, lastVisible = 0;
    
    private ImageLoader imageLoader = null;
       
}
