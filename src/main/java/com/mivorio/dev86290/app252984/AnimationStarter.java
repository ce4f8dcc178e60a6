package com.mivorio.dev86290.app252984;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * The Class AnimationStarter.
 */
final class AnimationStarter implements Runnable
{
	/** The view ref. */
	private final WeakReference<View> viewRef;
	
	/** The anim. */
	private final Animation animation;
	
	/**
	 * Instantiates a new animation starter.
	 *
	 * @param view the view
	 * @param animIn the anim in
	 */
	public AnimationStarter(final View view, final Animation animIn)
	{
		// Held weakly so a pending runnable does not keep a discarded view alive.
		viewRef = new WeakReference<>(view);
		animation = animIn;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		View view = viewRef.get();
		final Animation anim = animation;
		
		if (view != null && anim != null)
		{
			// Views that are GONE are not animated. INVISIBLE ones still are.
			if (view.getVisibility() != View.GONE)
			{
				view.startAnimation(anim);
			}
		}
	}
}
