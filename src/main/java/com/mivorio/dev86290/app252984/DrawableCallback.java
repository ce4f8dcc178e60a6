/*
 * IconLoadTask calls this, through a UI-thread post, to hand each loaded icon to whoever queued
 * it.
 */
package com.mivorio.dev86290.app252984;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable once it is loaded.
 */
public interface DrawableCallback
{
	void onDrawableLoaded(Drawable drawable);
}
