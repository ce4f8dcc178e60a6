/*
 * Adds a horizontal-scroll check to WebView.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * A negative direction asks about scrolling left and anything else about scrolling right; with
     * range 500, an offset of 499 counts as the right edge, and a range of zero means no
     * horizontal scrolling.
     */
    public final boolean canScrollInDirection(int direction) {
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0)
        	return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
        
   }
