/*
 * A LinearLayout panel that slides up from the bottom of a RelativeLayout parent and slides down
 * with a fade. slide() compares the requested state with isOpen. When they differ, it sets the
 * layout and visibility and builds an AnimationSet that takes its duration from the
 * animationDuration attribute. SavedState parcels one int for view state saving.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int animationDuration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		
		// Falls back to 300 ms when the attribute is absent.
		animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
	public final void slide(boolean bVisible, boolean animate)
	{
		// Asking for the current state does nothing, so repeated calls never restart an animation.
		if (bVisible != isOpen)
		{
			TranslateAnimation ta = null;
			AnimationSet as = new AnimationSet(true);
			Rect rect = new Rect();
			boolean visible = getLocalVisibleRect(rect);
			isOpen = bVisible;
			if (isOpen)
			{
				// Replaces the layout params, so the bottom alignment only applies when the parent
				// is a RelativeLayout.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(lp);
				
				setVisibility(VISIBLE);
				if (animate)
				{
					// Starts one panel height below its resting place. If the panel has not been
					// laid out yet, getHeight() is 0 and the panel simply appears.
					ta = new TranslateAnimation(0, 0, getHeight(), 0);
				}
			}
			else if (animate && visible)
			{
				ta = new TranslateAnimation(0, 0, 0, getHeight());
				ta.setAnimationListener(animationListener);
				as.addAnimation(fadeAnimation);
			}
			else
			{
				// Without animation, or when no part of the panel is on screen, the panel is
				// hidden at once.
				setVisibility(GONE);
			}
			if (animate && ta != null)
			{
				as.addAnimation(ta);
				as.setDuration(animationDuration);
				as.setInterpolator(new AccelerateInterpolator(1.0f));
				startAnimation(as);
			}
		}
	}
	
	static class SavedState extends View.BaseSavedState {
		int savedValue;

		/**
		 * Reads in the order writeToParcel writes: base state first, then savedValue.
		 */
		private SavedState(Parcel in) {
			super(in);
			savedValue = in.readInt();
		}

		SavedState(Parcel in, byte marker) {
			this(in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(savedValue);
		}

		// required field that makes Parcelables from a Parcel
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
