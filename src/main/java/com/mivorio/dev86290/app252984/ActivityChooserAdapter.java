package com.mivorio.dev86290.app252984;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for backing the activity list in the popup window.
 * 
 */
final class ActivityChooserAdapter extends BaseAdapter {
	private RankingContext dataModel;
	private boolean showDefaultItem = true;
	private boolean highlightDefault;

	/**
	 * The maximal number of items to display.
	 */
	private int maxActivityCount = 4;

	private boolean showFooter;
	final ActivityChooserView chooser;

	/**
	 * @return Whether to show the default item.
	 */
	public boolean isShowDefaultItem() {
		return showDefaultItem;
	}

	ActivityChooserAdapter(ActivityChooserView view) {
		chooser = view;
	}

	/**
	 * Measures the width of the widest item, taking all activities into
	 * account.
	 */
	public int measureContentWidth() {
		// The user may have specified some of the target not to be shown but we
		// want to measure all of them since after expansion they should fit.
		int oldMaxActivityCount = maxActivityCount;
		// Lifted so getCount() spans every activity while measuring. The old limit is put back
		// after the loop, so an exception thrown from getView would leave it lifted.
		maxActivityCount = Integer.MAX_VALUE;

		int contentWidth = 0;
		View itemView = null;

		// UNSPECIFIED lets each row report its natural width with no upper bound.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		final int count = getCount();
		for (int i = 0; i < count; i++) {
			// One view is reused for every row because only the measured width is kept. With a
			// null parent, the layout params from the item XML are not applied.
			itemView = getView(i, itemView, null);
			itemView.measure(width, height);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}

		maxActivityCount = oldMaxActivityCount;

		return contentWidth;
	}

	/**
	 * Sets the maximal number of items shown in the popup.
	 * 
	 */
	public void setMaxActivityCount(int maxActivityCount) {
		// Notifies only on a real change, which avoids needless list rebuilds. The other setters
		// follow the same rule.
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * Gets the default activity.
	 */
	public ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	/**
	 * Gets the number of activities in the backing model.
	 * 
	 */
	public int getActivityCount() {
		return dataModel.getActivityCount();
	}

	/**
	 * Gets the number of records in the backing model's history.
	 */
	public int getHistorySize() {
		return dataModel.getHistorySize();
	}

	/**
	 * Sets a model to back this data adapter.
	 */
	public void setDataModel(RankingContext dataModel) {
		final RankingContext oldDataModel = this.chooser.adapter.dataModel;

		// We inform the old model that we are done with it.
		if (oldDataModel != null && this.chooser.isShown()) {
			// Unregistering an observer that was never registered throws IllegalStateException,
			// and that case is ignored.
			try {
				oldDataModel.unregisterObserver(chooser.modelDataSetObserver);
			} catch (IllegalStateException e) {
				// The observer was not registered.
			}
		}

		this.dataModel = dataModel;

		// We inform the new model that we are using it.
		if (dataModel != null && chooser.isShown()) {
			// Registration is skipped while the chooser is not shown.
			dataModel.registerObserver(chooser.modelDataSetObserver);
		}
		// Notifies even when the same model is set again, so the list always reloads.
		notifyDataSetChanged();
	}

	/**
	 * Gets the maximal number of items shown in the popup.
	 * 
	 */
	public int getMaxActivityCount() {
		return maxActivityCount;
	}

	/**
	 * Gets the model backing this data adapter.
	 * 
	 */
	public RankingContext getDataModel() {
		return dataModel;
	}

	/**
	 * Sets whether to show a footer view.
	 * 
	 */
	public void setShowFooter(boolean showFooter) {
		if (this.showFooter != showFooter) {
			this.showFooter = showFooter;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets if show the default activity.
	 */
	public void setDefaultItemFlags(boolean bShow, boolean bHightlight) {
		if (showDefaultItem != bShow || highlightDefault != bHightlight) {
			showDefaultItem = bShow;
			highlightDefault = bHightlight;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Example: 6 activities, with a default that exists but is hidden, and a limit of 4 gives
		// min(5, 4) = 4 rows. The footer adds 1, for 5 rows.
		final int activityCount = dataModel.getActivityCount();

		int count = 0;
		if (!showDefaultItem && dataModel.getDefaultActivity() != null) {
			count = Math.min(activityCount - 1, maxActivityCount);
		} else {
			count = Math.min(activityCount, maxActivityCount);
		}

		if (showFooter) {
			count++;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		final int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case 1:
			return null;
		case 0:

			// With the default hidden, list row 0 maps to model index 1, so the position shifts by
			// one.
			if (!showDefaultItem && dataModel.getDefaultActivity() != null) {
				position++;
			}

			return dataModel.getActivity(position);
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer is always the last row, so its position moves with the current count.
		if (showFooter && position == getCount() - 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case 1:
			// Footer views carry id 1, so a recycled view that is not a footer gets re-inflated
			// instead of reused.
			if (convertView == null
					|| convertView.getId() != 1) {
				convertView = LayoutInflater.from(chooser.getContext())
						.inflate(R.layout.abs__activity_chooser_view_list_item,
								parent, false);
				convertView.setId(1);
				TextView titleView = (TextView) convertView
						.findViewById(R.id.abs__title);
				titleView.setText(chooser.context
						.getString(R.string.activity_chooser_view_see_all));
			}
			return convertView;
		case 0:
			if (convertView == null
					|| convertView.getId() != R.id.abs__list_item) {
				convertView = LayoutInflater
						.from(chooser.getContext())
						.inflate(
								R.layout.abs__activity_chooser_view_list_item,
								parent, false);
			}
			PackageManager packageManager = chooser.context.getPackageManager();
			// Set the icon
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.abs__icon);
			ResolveInfo activity = (ResolveInfo) getItem(position);
			iconView.setImageDrawable(activity.loadIcon(packageManager));
			// Set the title.
			TextView titleView = (TextView) convertView
					.findViewById(R.id.abs__title);
			titleView.setText(activity.loadLabel(packageManager));

			// setActivated is only called when the chooser reports support for it.
			if (ActivityChooserView.SUPPORTS_ACTIVATED) {
				// Only row 0 can be the default, and only while the default is shown.
				if (showDefaultItem && position == 0 && highlightDefault) {
					convertView.setActivated(true);
				} else {
					convertView.setActivated(false);
				}
			}
			return convertView;
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
