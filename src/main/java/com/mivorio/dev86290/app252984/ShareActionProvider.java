/*
 * Supplies the action view of a share menu item: an ActivityChooserView bound to a RankingContext
 * that ranks the share targets by a history file. The model is made lazily on first use and shared
 * by the views and setShareIntent. Changing the file name drops it, so the next view or intent
 * gets a model loaded from the new file.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of a share menu item: its action view is an
 * {@link ActivityChooserView} over the activities that handle the share
 * intent, ranked by the share history file.
 */
public class ShareActionProvider extends ActionProvider {
	private final Context context;
	/**
	 * History file used unless setShareHistoryFileName changes it.
	 */
	private String shareHistoryFileName = "share_history.xml";
	/**
	 * Null until first needed, and again after the file name changes.
	 */
	private RankingContext dataModel;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView activityChooserView = new ActivityChooserView(context);
		// The view shows and ranks from this shared model, so setShareIntent updates views already
		// made.
		activityChooserView.setActivityChooserModel(getDataModel());

		TypedValue outTypedValue = new TypedValue();
		// The overflow button's drawable comes from the current theme's actionModeShareDrawable
		// attribute.
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true);
		activityChooserView.setExpandActivityOverflowButtonDrawable(
				context.getResources().getDrawable(outTypedValue.resourceId));
		activityChooserView.provider = this;
		return activityChooserView;
	}

	/**
	 * Sets the file the share history is kept in, for the action views made
	 * after this call.
	 */
	public void setShareHistoryFileName(String shareHistoryFile) {
		shareHistoryFileName = shareHistoryFile;
		// Views made earlier keep the old model; the intent must be set again for the new one.
		dataModel = null;
	}

	public void setShareIntent(Intent shareIntent) {
		getDataModel().setIntent(shareIntent);
	}

	private RankingContext getDataModel() {
		if (dataModel == null) {
			dataModel = new RankingContext(context, shareHistoryFileName);
		}
		return dataModel;
	}
}
