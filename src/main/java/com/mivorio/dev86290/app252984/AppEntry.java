/*
 * Pairs a resolved activity with a mutable float weight. Sorting orders entries by descending
 * weight; with weights 3 and 1, the entry weighing 3 comes first because the arguments to
 * Float.compare are swapped.
 */
package com.mivorio.dev86290.app252984;

import android.content.pm.ResolveInfo;

/**
 * An activity that handles the share intent, with the weight its history gives it.
 */
final class AppEntry implements Comparable<AppEntry> {
	final ResolveInfo resolveInfo;
	float weight;

	AppEntry(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	/**
	 * Heavier entries come first.
	 */
	@Override
	public int compareTo(AppEntry another) {
		return Float.compare(another.weight, weight);
	}
}
