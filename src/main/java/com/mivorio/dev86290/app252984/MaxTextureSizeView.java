/*
 * Throwaway view that reads the drawing limits of a real canvas; a bitmap size can only be known
 * from a canvas that is actually being drawn.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Measures the canvas's largest bitmap size the first time it is drawn, keeps it in TextureSizeHelper
 * and removes itself.
 */
public final class MaxTextureSizeView extends View {
	public MaxTextureSizeView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		TextureSizeHelper.maxTextureWidth = canvas.getMaximumBitmapWidth();
		TextureSizeHelper.maxTextureHeight = canvas.getMaximumBitmapHeight();
		final ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			// Removal is posted rather than done here, because the parent is in the middle of
			// drawing; with no parent the limits are still recorded.
			parent.post(new Runnable() {
				@Override
				public void run() {
					parent.removeView(MaxTextureSizeView.this);
				}
			});
		}
	}
}
