/*
 * Makes a TextView act as if it always had focus, so its marquee keeps scrolling: isFocused always
 * returns true, and losses of view or window focus never reach TextView.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	/*
	 * Focus loss is ignored so that the marquee animation keeps running.
	 */

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	    if (focused) {
	      super.onFocusChanged(focused, direction, previouslyFocusedRect);
	    }
	  }
	
	@Override
	public void onWindowFocusChanged(boolean focused) {
	    // Window focus follows the same rule, so switching windows does not stop the marquee.
	    if (focused) {
	      super.onWindowFocusChanged(focused);
	    }
	  }

}
