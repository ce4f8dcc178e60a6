/*
 * Scores app entries by how their packages appear in a list of track records, then sorts the apps.
 * Each call resets every weight to zero and indexes the apps by package name. It then walks the
 * tracks from last to first, adding each matching track's weight times a factor that starts at 1.
 */
package com.mivorio.dev86290.app252984;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRanker implements ResultListener
{
	final RankingContext owner;
	private final Map<String, AppEntry> weightsByPackage;

	private PackageRanker(final RankingContext owner)
	{
		this.owner = owner;
		weightsByPackage = new HashMap<String, AppEntry>();
	}

	public final void onResults(final List<AppEntry> apps, final List<TrackEntry> tracks)
	{
		final Map<String, AppEntry> packages = weightsByPackage;
		packages.clear();

		int index = 0;
		final int length = apps.size();

		while (index < length)
		{
			final AppEntry entry = apps.get(index++);

			entry.weight = 0.0f;

			// Apps sharing a package name collapse to the last one listed.
			packages.put(entry.resolveInfo.activityInfo.packageName, entry);
		}

		float weight = 1.0f;
		index = tracks.size() - 1;

		while (index >= 0)
		{
			final TrackEntry track = tracks.get(index--);
			final AppEntry entry = packages.get(track.activity.getPackageName());

			if (entry != null)
			{
				// Non-matching tracks leave the factor unchanged. Example: if the last two
				// matching tracks have weights 2 and 4, walking backwards adds 2×1 + 4×0.95 = 5.8.
				entry.weight += (track.weight * weight);
				// Older records count less.
				weight = (weight * 0.95f);
			}
		}

		Collections.sort(apps);
	}

	PackageRanker(RankingContext owner, byte marker)
	{
		this(owner);
	}
}
