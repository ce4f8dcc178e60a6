/*
 * Runs a WebView inside an action-bar activity and fills it with a bundled asset page named by the
 * launching intent, the saved WebView state, or a URL from string resources. onCreate configures
 * the WebView and its clients before choosing what to load. The lifecycle callbacks pause and
 * resume the WebView and cookie syncing and hand each stage to the lifecycle, analytics and
 * action-bar helpers. Progress on the refresh item is possible only after the options menu has
 * been built.
 */
package com.mivorio.dev86290.app252984;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website286200 extends SherlockActivity {
	WebView webView;
	private static NavigationListProvider navigationListProvider = new NavigationListProvider();

	/**
	 * -1 signals an unknown position. onCreate resolves it through ActionBarHelper only then, and
	 * onStart reselects it each time the screen is shown.
	 */
	int listPosition = -1;

	private int lastRequestCode = -1;

	boolean loadingFlag = false;
	boolean showProgressOnStart = false;
	boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;

	// Calls a no-argument WebView method by name, if it exists on this platform
	private void callWebViewMethod(String name) {
		// Protects against calls made before onCreate sets the WebView. If the method is missing
		// or its call fails, the error is swallowed and nothing happens.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}

	// Refresh item in the action bar, used to show progress
	private MenuItem refreshMenuItem;

	@Override
	public void onBackPressed() {
		ActivityLifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Ignored until onCreateOptionsMenu has stored the refresh item.
	 */
	protected final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website286200);

		AnalyticsHelper.setContext(this);
		if (listPosition == -1) {
			listPosition = ActionBarHelper.getListPosition(this, getClass().getName());
		}		
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, navigationListProvider.isNavigationMode(this, "list"));
			ActionBarHelper.setupNavigationList(this, actionBar, listPosition);
		}

		//For cookies
		CookieSyncManager.createInstance(this);
		
		// Load the web content
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new Chrome286200Client(this, (byte) 0));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebClient286200(this, (byte) 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable database
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		// Enable HTML5 support
		webView.getSettings().setDomStorageEnabled(true);
		// Enable Plugins
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// ECLAIR_MR1 is API 7, so plugin state is set only on API 8 or later.
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Enable native zoom controls
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// With the flag on, pages also open zoomed out to full width and respect a wide viewport.
		// Turning it off disables all four together.
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		//Handle downloads
		webView.setDownloadListener(new Download286200Listener(this));

		String pageName = "";
		Intent intent = getIntent();
		if (intent != null) {
			pageName = intent.getStringExtra("com.mivorio.dev86290.app252984.NAVIGATION_PAGE");
		}
		
		// A missing extra comes back as null, so null and empty both select the default path. A
		// named page beats saved state, so recreation with one reloads the asset instead of
		// restoring history.
		if ((pageName == null) || pageName.equals("")) {
			if(savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(getString(R.string.Website286200_webview_content));
		} else {
			String url = "file:///android_asset/Website286200" + pageName;
			webView.loadUrl(url);
		}
		
		ActivityLifecycleHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdPlacement.NONE, false);
		
		AdLoader.load(this);
		}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: dialog = WebDialogs.createDialog(this); break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		ActionBarHelper.addMenuItems(inflater, menu);

		// menu item for refresh
		refreshMenuItem = menu.findItem(R.id.refresh);
		// Lets progress appear as soon as the item exists, because earlier showRefreshProgress
		// calls had nothing to change.
		if (showProgressOnStart) {
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHooks.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;	
		//Go back to the last page
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		// Refresh counts as handled even with no WebView. Anything else tries ActionBarHelper,
		// then the superclass.
		case R.id.refresh: handled = true; if (webView != null) { webView.reload(); } break;
		default:
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHooks.onPause(this);

		super.onPause();

		callWebViewMethod("onPause");
		// getInstance depends on createInstance from onCreate. Pairs with startSync in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0: WebDialogs.prepareDialog(dialog); break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		ActivityLifecycleHooks.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Writes history into the bundle that onCreate passes to restoreState when no page is
		// named.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHooks.onStart(this);
		// Runs on every start so the navigation list shows this screen again after a return.
		ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), listPosition);
		AnalyticsHelper.activityStart(this, "Website");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHooks.onStop(this);
		AnalyticsHelper.activityStop(this);
	}
}
