/*
 * Routes taps from the chooser view's buttons, list rows and popup dismissal back into the chooser
 * and its data model. A short tap on the default button launches the default activity right away.
 * A tap on the overflow button opens the popup in launch mode. A long tap opens it in
 * default-selection mode. The shared flag chooser.isSelectingDefaultActivity is set before
 * showPopup and read later in onItemClick, so that one popup serves both purposes.
 */
package com.mivorio.dev86290.app252984;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Listener for handling events that are triggerable from the drop down share
 * drop down window.
 * 
 * 
 */
final class ActivityChooserListener implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {
	final ActivityChooserView chooser;

	/**
	 * @param chooser
	 *            The parent view.
	 */
	ActivityChooserListener(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	// *********** OnClickListener ***********//

	@Override
	/**
	 * short touch handler action becomes activateDefaultActivity
	 */
	public void onClick(View view) {
		// The default's position in the model is looked up and passed to chooseActivity; a null
		// intent starts nothing.
		if (view == chooser.defaultActivityButton) {
			chooser.dismissPopup();
			ResolveInfo defaultActivity = chooser.adapter.getDefaultActivity();
			int index = chooser.adapter.getDataModel()
					.getActivityIndex(defaultActivity);
			Intent launchIntent = chooser.adapter.getDataModel().chooseActivity(index);
			if (launchIntent != null) {
				chooser.context.startActivity(launchIntent);
			}
		} else if (view == chooser.expandActivityOverflowButton) {
			// Clearing the flag makes the next row tap launch an activity instead of reassigning
			// the default.
			chooser.isSelectingDefaultActivity = false;
			ActivityChooserView.showPopup(chooser, chooser.initialActivityCount);
		} else {
			throw new IllegalArgumentException();
		}
	}

	// *********** OnDismissListener ***********//

	@Override
	public void onDismiss() {
		if (chooser.onDismissListener != null) {
			chooser.onDismissListener.onDismiss();
		}
		// Tells the provider that the sub-UI is no longer visible.
		if (chooser.provider != null) {
			chooser.provider.subUiVisibilityChanged(false);
		}
	}

	// *********** OnItemClickListener ***********//

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final ActivityChooserAdapter adapter = (ActivityChooserAdapter) parent
				.getAdapter();
		final int itemViewType = adapter.getItemViewType(position);
		switch (itemViewType) {
		// Type 1 is the adapter's footer row; the popup is reopened with Integer.MAX_VALUE as the
		// cap, so every activity is listed.
		case 1: {
			ActivityChooserView.showPopup(chooser,
					Integer.MAX_VALUE);
		}
			break;

		case 0: {
			chooser.dismissPopup();
			if (chooser.isSelectingDefaultActivity) {
				// Row 0 leaves the default unchanged; other rows pass their list position to the
				// model as the new default.
				if (position > 0) {
					chooser.adapter.getDataModel().setDefaultActivity(position);
				}
			} else {

				// If the default target should not be shown we
				// need to take that into account when index
				// into the data.
				if (!chooser.adapter.isShowDefaultItem()) {
					// When the default row is hidden, list rows are shifted one place; for
					// example, row 2 maps to model index 3.
					position += 1;
				}

				final Intent launchIntent = chooser.adapter.getDataModel().chooseActivity(
						position);

				if (launchIntent != null) {
					chooser.context.startActivity(launchIntent);
				}
			}
		}
			break;

		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (view == chooser.defaultActivityButton) {
			// Selection mode is entered only when the adapter has rows; either way the long tap is
			// consumed by returning true.
			if (chooser.adapter.getCount() > 0) {
				chooser.isSelectingDefaultActivity = true;
				ActivityChooserView.showPopup(chooser, chooser.initialActivityCount);
			}
		} else {
			throw new IllegalArgumentException();
		}
		return true;
	}
}
