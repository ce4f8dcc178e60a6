/*
 * A compound view inflated from ActionBarSherlock's layout: a default-activity button and an
 * overflow button inside an IcsLinearLayout, backed by an ActivityChooserAdapter that reads a
 * RankingContext model. Model changes reach handleDataSetChanged, which sets the buttons'
 * visibility and icon. Clicks, long clicks, popup item clicks and popup dismissal all go to the
 * one ActivityChooserListener. setActivityChooserModel must be called before showPopup, which
 * throws otherwise. The popup is created lazily by getPopup. A global layout listener is added
 * each time the popup is shown and removed on dismiss or detach.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * View for choosing an activity to handle the model's intent: a button that
 * starts the default (most used) activity at once, and a button that opens a
 * popup listing the ranked activities.
 */
final class ActivityChooserView extends ViewGroup {
	/**
	 * True from Honeycomb on.
	 */
	static final boolean SUPPORTS_ACTIVATED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final ActivityChooserAdapter adapter;
	/**
	 * This observer is registered on the model only while the view is attached to a window.
	 */
	final DataSetObserver modelDataSetObserver = new ChooserDataSetObserver(this);
	final Context context;
	final View defaultActivityButton;
	final View expandActivityOverflowButton;
	/**
	 * When true, showPopup puts the default activity in the list even while the default button
	 * shows it.
	 */
	boolean isSelectingDefaultActivity;
	int initialActivityCount = 4;
	PopupWindow.OnDismissListener onDismissListener;
	ActionProvider provider;

	private final ActivityChooserListener callbacks = new ActivityChooserListener(this);
	private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ChooserGlobalLayoutListener(this);
	private final IcsLinearLayout content;
	private final Drawable contentBackground;
	private final ImageView defaultActivityButtonImage;
	private final ImageView expandActivityOverflowButtonImage;
	private final int listPopupMaxWidth;
	private IcsListPopupWindow popup;

	ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);

		content = (IcsLinearLayout) findViewById(R.id.abs__activity_chooser_view_content);
		contentBackground = content.getBackground();

		defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(callbacks);
		defaultActivityButton.setOnLongClickListener(callbacks);
		defaultActivityButtonImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);

		expandActivityOverflowButton = findViewById(R.id.abs__expand_activities_button);
		expandActivityOverflowButton.setOnClickListener(callbacks);
		expandActivityOverflowButtonImage = (ImageView) expandActivityOverflowButton.findViewById(R.id.abs__image);

		adapter = new ActivityChooserAdapter(this);
		adapter.registerDataSetObserver(new ChooserDataObserver(this));

		Resources resources = context.getResources();
		// The popup width is capped at the larger of half the screen width and the dialog-width
		// dimension. For example, a 720px-wide screen with a 400px dimension gives max(360, 400) =
		// 400.
		listPopupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
				resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	public void setActivityChooserModel(RankingContext dataModel) {
		adapter.setDataModel(dataModel);
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		expandActivityOverflowButtonImage.setImageDrawable(drawable);
	}

	/**
	 * Shows the popup with at most maxActivityCount activities, whether or
	 * not it is showing already.
	 */
	static void showPopup(ActivityChooserView chooser, int maxActivityCount) {
		ActivityChooserAdapter adapter = chooser.adapter;
		if (adapter.getDataModel() == null) {
			throw new IllegalStateException("No data model. Did you call #setActivityChooserModel?");
		}

		chooser.getViewTreeObserver().addOnGlobalLayoutListener(chooser.globalLayoutListener);

		final boolean defaultActivityButtonShown = chooser.defaultActivityButton.getVisibility() == VISIBLE;

		// One row is left for the footer when the activities do not all fit.
		final int activityCount = adapter.getActivityCount();
		// When the default button shows one activity, one more activity fits before a footer is
		// needed. With maxActivityCount 4 and the button shown, 5 activities give 5 > 5 false, so
		// there is no footer, while 6 activities give a footer.
		final int maxActivityCountOffset = defaultActivityButtonShown ? 1 : 0;
		// Integer.MAX_VALUE means no limit, so it never produces a footer.
		if (maxActivityCount != Integer.MAX_VALUE
				&& activityCount > maxActivityCount + maxActivityCountOffset) {
			adapter.setShowFooter(true);
			// The footer takes one row, so the list limit drops by one: a limit of 4 becomes 3
			// activities plus the footer.
			adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			adapter.setShowFooter(false);
			adapter.setMaxActivityCount(maxActivityCount);
		}

		IcsListPopupWindow popupWindow = chooser.getPopup();
		// Only a fresh show sets the default-item flags, sets the width and notifies the provider.
		// Repeat calls from onLayout while the popup is showing only recompute the count and the
		// footer.
		if (!popupWindow.isShowing()) {
			// The first flag is true when a new default is being picked or the default button is
			// hidden. The second flag passes whether the button is shown.
			if (chooser.isSelectingDefaultActivity || !defaultActivityButtonShown) {
				adapter.setDefaultItemFlags(true, defaultActivityButtonShown);
			} else {
				adapter.setDefaultItemFlags(false, false);
			}
			// The content width is measured from the adapter's rows and clamped to
			// listPopupMaxWidth.
			popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(), chooser.listPopupMaxWidth));
			popupWindow.show();
			if (chooser.provider != null) {
				chooser.provider.subUiVisibilityChanged(true);
			}
		}
	}

	/**
	 * Updates the buttons to the model: the default button shows the first
	 * activity once there is a history.
	 */
	static void handleDataSetChanged(ActivityChooserView chooser) {
		ActivityChooserAdapter adapter = chooser.adapter;
		// The overflow button is enabled only when the adapter has at least one row.
		chooser.expandActivityOverflowButton.setEnabled(adapter.getCount() > 0);

		// The default button needs both activities and a history, so a model with no history hides
		// it.
		if (adapter.getActivityCount() > 0 && adapter.getHistorySize() > 0) {
			chooser.defaultActivityButton.setVisibility(VISIBLE);
			ResolveInfo activity = adapter.getDefaultActivity();
			PackageManager packageManager = chooser.context.getPackageManager();
			chooser.defaultActivityButtonImage.setImageDrawable(activity.loadIcon(packageManager));
		} else {
			chooser.defaultActivityButton.setVisibility(View.GONE);
		}

		if (chooser.defaultActivityButton.getVisibility() == VISIBLE) {
			chooser.content.setBackgroundDrawable(chooser.contentBackground);
		} else {
			// With the default button gone, the background and padding are dropped so the overflow
			// button alone fills the view.
			chooser.content.setBackgroundDrawable(null);
			chooser.content.setPadding(0, 0, 0, 0);
		}
	}

	public boolean dismissPopup() {
		if (isPopupShowing()) {
			getPopup().dismiss();
			ViewTreeObserver viewTreeObserver = getViewTreeObserver();
			// Removing a listener from a ViewTreeObserver that is no longer alive throws
			// IllegalStateException, hence the check.
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
			}
		}
		// Returns true whether or not a popup was showing.
		return true;
	}

	public boolean isPopupShowing() {
		return getPopup().isShowing();
	}

	/**
	 * @return The popup list of activities, made on first use.
	 */
	IcsListPopupWindow getPopup() {
		// The popup anchors to this view, is modal, and sends item clicks and dismissal to
		// callbacks.
		if (popup == null) {
			popup = new IcsListPopupWindow(getContext());
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(callbacks);
			popup.setOnDismissListener(callbacks);
		}
		return popup;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		RankingContext dataModel = adapter.getDataModel();
		if (dataModel != null) {
			try {
				dataModel.registerObserver(modelDataSetObserver);
			} catch (IllegalStateException e) {
				// Already registered by setActivityChooserModel.
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		RankingContext dataModel = adapter.getDataModel();
		if (dataModel != null) {
			try {
				// Unregistering here stops the model from holding a detached view. This pairs with
				// the registration in onAttachedToWindow.
				dataModel.unregisterObserver(modelDataSetObserver);
			} catch (IllegalStateException e) {
				// Not registered.
			}
		}
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without the default button, as tall as the action bar, like an action button.
		if (defaultActivityButton.getVisibility() != VISIBLE) {
			// Forcing EXACTLY on the given height makes the content fill the bar's height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		// This view takes exactly the content's measured size.
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		content.layout(0, 0, right - left, bottom - top);
		// Each layout pass either refreshes a showing popup with the current limit or makes sure
		// the popup is dismissed and its listener removed.
		if (isPopupShowing()) {
			showPopup(this, adapter.getMaxActivityCount());
		} else {
			dismissPopup();
		}
	}
}
