/*
 * Replaces a view in place with a new inflation of a layout resource.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReinflater {
	
	public static View reinflateView(View view, int viewId) {
		View newView = null;
		
		if (view != null) 
		{
			LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
			if (inflater != null) 
			{
				ViewGroup group = (ViewGroup)view.getParent();
		
				if (group != null) 
				{
					// The index is read before removal so the new view returns to the same slot.
					// Null is returned, and the tree is left unchanged, when the view, inflater or
					// parent is missing.
					int index = group.indexOfChild(view);
					group.removeView(view);
					
					newView = inflater.inflate(viewId, group, false);
					group.addView(newView, index);
				}
			}
		}
		
		return newView;
	}
}
