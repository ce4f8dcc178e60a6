/*
 * Hooks for attaching to an activity's view and for resetting.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
	void attachToView(Activity parentActivity, View view);

	void onReset();
}
