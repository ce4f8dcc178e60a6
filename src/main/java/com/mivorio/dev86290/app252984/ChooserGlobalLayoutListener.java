package com.mivorio.dev86290.app252984;

import android.view.ViewTreeObserver;

/**
 * While the popup is showing, dismisses it when the chooser view is hidden
 * and shows it again otherwise.
 * 
 */
final class ChooserGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Reference to the activity chooser view
	 */
	final ActivityChooserView chooserView; 

	
	/**
	 * Class constructor.
	 * @param cv the chooser view
	 */
	ChooserGlobalLayoutListener(ActivityChooserView cv) {
		chooserView = cv;
	}
	
	/**
	 * Listener for onGlobalLayoutChanged
	 */
	@Override
	public void onGlobalLayout() {
		// Does nothing while the popup is closed. While the chooser is visible, show is called
		// again on every layout pass, and a set provider is told its sub UI is visible each time.
		if (chooserView.isPopupShowing()) {
	    	if (!chooserView.isShown()) {
	    		chooserView.getPopup().dismiss();
	    	} else {
	    		chooserView.getPopup().show();
				if (chooserView.provider != null) {
					chooserView.provider.subUiVisibilityChanged(true);
				}
	    	}
		}
	}

}
