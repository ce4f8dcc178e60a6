/*
 * Interface through which a list screen gets its rows' class names from a Context.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

/**
 * Gives the class names of the rows of a list screen.
 */
public interface ClassNamesProvider {
	String[] getClassNamesArray(Context context);
}
