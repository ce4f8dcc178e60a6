/*
 * Value object for one share-history record as read from and written to the history file by
 * RankingContext.
 */
package com.mivorio.dev86290.app252984;

import android.content.ComponentName;

/**
 * One record of the share history: the activity chosen, when, and how much the choice counts.
 */
final class TrackEntry {
	final ComponentName activity;
	final long time;
	/**
	 * 1 for a plain choice; RankingContext uses larger values to make an activity the default.
	 */
	final float weight;

	TrackEntry(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
}
