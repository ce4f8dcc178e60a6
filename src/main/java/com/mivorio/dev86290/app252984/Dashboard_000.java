/*
 * Shows the app's main screen as a list of entries whose titles and target class names come from
 * two parallel string-array resources, and tapping an entry launches the matching class by name.
 * onCreate sets up the action bar, decodes a downsampled background image, attaches a
 * ClassListAdapter and hands the root layout to ActivityLifecycleHooks with a banner placement.
 * Later lifecycle callbacks forward to ActivityLifecycleHooks, and start and stop also go to
 * AnalyticsHelper. The adapter made in onCreate is refreshed in onResume and released in
 * onDestroy, so both of those calls rely on onCreate having run first.
 */
package com.mivorio.dev86290.app252984;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockListActivity implements ClassNamesProvider{
	
	private ImageView backgroundImage;
	
	/**
	 * -1 means the navigation-list position has not been looked up yet; onCreate fills it only in
	 * that case, and onStart reselects it when the title is hidden.
	 */
	int listPosition = -1;
	
	/**
	 * Chooses between a plain titled action bar and a navigation drop-down; onCreate and onStart
	 * both branch on it.
	 */
	private boolean showTitle = true;
	
	private static NavigationListProvider navigationListProvider = new NavigationListProvider();
	
	private boolean rootLayoutEnabled = true;
	
	private boolean optionsMenuEnabled = true;
	
	private ClassListAdapter listAdapter = null;
	
	/**
	 * CLEAR_TOP makes the launch finish any activities above an existing instance of this
	 * dashboard in the task instead of stacking a new one on top.
	 */
	public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
		
	@Override
	public String[] getClassNamesArray(Context context) {
    	Resources res = context.getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }
    
    /**
     * Same array resource that getClassNamesArray reads, given as an id for callers that resolve
     * it themselves.
     */
    public int getClassNamesArrayResId() {
    	return R.array.activity_000_classes;
    }
		
	@Override
	public void onBackPressed() {
		// The hook runs before super.onBackPressed, which may finish the activity.
		ActivityLifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000_layout);
        AnalyticsHelper.setContext(this);
        // The slide-in transition is applied only up to API 10.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	    	   overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    }
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (showTitle) {
                ActionBarHelper.setDisplayOptions(ab, true, false);
                ActionBarHelper.setTitle(ab, getString(R.string.app_name));
                ab.setHomeButtonEnabled(false);
            } else {
                if (listPosition == -1) {
                    listPosition = ActionBarHelper.getListPosition(this, getClass().getName());
                }
                // The drop-down is shown only when the provider reports list navigation mode for
                // this activity.
                boolean showDropDown = navigationListProvider.isNavigationMode(this, "list");
                ActionBarHelper.setDisplayOptions(ab, false, showDropDown);
                ActionBarHelper.setupNavigationList(this, ab, listPosition);
            }
        }
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	// From API 14, if either texture dimension is still unknown, a MaxTextureSizeView is
        	// added to the content view; once both are positive, later dashboards skip this. Older
        	// devices get a fixed 1024 x 1024.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				boolean hasDimensions = (TextureSizeHelper.maxTextureWidth>0 && TextureSizeHelper.maxTextureHeight>0);
				if (!hasDimensions) {
					ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
					if (contentView != null) {
						MaxTextureSizeView mtsView = new MaxTextureSizeView(this);
						contentView.addView(mtsView);
					}
				} else {
					String msg = "Max texture size previously determined: "+TextureSizeHelper.maxTextureWidth+" x "+TextureSizeHelper.maxTextureHeight;
				}	
			} else {
				TextureSizeHelper.maxTextureWidth = 1024;
				TextureSizeHelper.maxTextureHeight = 1024;
			}
        	
        	if (backgroundImage != null) {
            	Resources r = getResources();
            	// Two-pass decode: with inJustDecodeBounds the first call only fills outWidth and
            	// outHeight without allocating pixels, calculateInSampleSize compares them with a
            	// 1024 x 1024 bound, and the second call decodes the subsampled bitmap.
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inJustDecodeBounds = true;
            	BitmapFactory.decodeResource(r, R.drawable.dashboard_000_background_image, options);
            	options.inSampleSize = TextureSizeHelper.calculateInSampleSize(options, 1024, 1024);
            	options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.dashboard_000_background_image, options);
                // decodeResource returns null when the image can't be decoded, and in that case
                // the view keeps whatever the layout gave it.
                if (bmp != null) {
                	backgroundImage.setImageBitmap(bmp);
                }
            }
        }
        
        listAdapter = new ClassListAdapter(this);
		setListAdapter(listAdapter);
                
        if (rootLayoutEnabled) {
        	LinearLayout rootLayout = (LinearLayout) findViewById(R.id.RootView);
        	ActivityLifecycleHooks.onCreate(this, rootLayout, AdPlacement.BANNER, false);
        }
        
        AdLoader.load(this);
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Dialog id 0 is the web dialog; onPrepareDialog handles the same id each time it is
            // shown.
            case 0:
            	dialog = WebDialogs.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // When the share item exists and has a provider, it gets its own history file and the
        // share intent from ShareHistoryHelper.
        if (optionsMenuEnabled) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
            
            MenuItem item = menu.findItem(R.id.share);
            if (item!=null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                if (sap!=null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(ShareHistoryHelper.createShareIntent(this));
                }
            }
        }
        // Helper menu items are added even when the dashboard options menu is turned off.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy() {
		ActivityLifecycleHooks.onDestroy(this);
		super.onDestroy();
		// listAdapter is set in onCreate, so it is present by the time the activity is destroyed.
		listAdapter.release();
		if (backgroundImage != null) {
        	// Clearing both drawables and the field drops this activity's references to the
        	// decoded bitmap.
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Resources r = getResources();
		// Titles and class names are parallel arrays indexed by list position; a position beyond
		// the class-name array launches nothing.
		String[] titles = r.getStringArray(R.array.activity_000_titles);
		String[] classNames = r.getStringArray(R.array.activity_000_classes);
		String title = titles[position];
		if (position < classNames.length) {
			String className = classNames[position];
			ActivityLauncher.launchActivityByName(this, className, title);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper sees each item first; items it does not handle fall through to the
        // superclass.
        if (ActionBarHelper.handleOptionsItem(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onPause() {
		ActivityLifecycleHooks.onPause(this);
        super.onPause();
    }
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
        switch(id) {
            case 0:
                WebDialogs.prepareDialog(dialog);
                break;
       }
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // The adapter is refreshed on every resume, before the lifecycle hook runs.
        listAdapter.refresh(this);
        ActivityLifecycleHooks.onResume(this);
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        
        // In navigation mode the drop-down selection is reset to this screen's position each time
        // the screen becomes visible.
        if (!showTitle) {
            ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), listPosition);
        }
        ActivityLifecycleHooks.onStart(this);
        AnalyticsHelper.activityStart(this, "Dashboard (List)");
    }
	
	@Override
    protected void onStop() {
        super.onStop();
        
        ActivityLifecycleHooks.onStop(this);
        AnalyticsHelper.activityStop(this);
    }
	
}
