/*
 * Keeps the list of activities that can handle one intent, ranked by a capped history of past
 * choices that is stored as XML in a private app file. The constructor loads the history.
 * setIntent queries the package manager for the activities. Every choice or default change appends
 * a record, trims the history, rewrites the whole file and re-ranks. Each re-rank notifies the
 * registered observers. All file work runs on the calling thread, so a model should only be built
 * or changed where brief disk access is acceptable.
 */
package com.mivorio.dev86290.app252984;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;
import android.util.Xml;

/**
 * Data model of the activity chooser: the activities that handle the intent,
 * ranked by the history of choices kept in a private history file. The file
 * is small (at most {@link #HISTORY_MAX_SIZE} records), so it is read when the
 * model is made and written after each choice, on the calling thread.
 */
final class RankingContext extends DataSetObservable {
	/**
	 * Tag, element and attribute names of the history file; readHistory and persistHistory must
	 * use the same ones or stored records stop loading.
	 */
	private static final String LOG_TAG = "RankingContext";
	private static final String TAG_HISTORICAL_RECORDS = "historical-records";
	private static final String TAG_HISTORICAL_RECORD = "historical-record";
	private static final String ATTRIBUTE_ACTIVITY = "activity";
	private static final String ATTRIBUTE_TIME = "time";
	private static final String ATTRIBUTE_WEIGHT = "weight";

	/**
	 * The most records kept; the oldest are dropped first.
	 */
	private static final int HISTORY_MAX_SIZE = 50;

	/**
	 * Weight added on top of the old default's so that a new default ranks first.
	 */
	private static final int DEFAULT_ACTIVITY_INFLATION = 5;

	/**
	 * Ranked order: index 0 is the default, and indexes handed out by getActivityIndex stay valid
	 * only until the next re-rank.
	 */
	private final List<AppEntry> activities = new ArrayList<AppEntry>();
	/**
	 * Oldest record first; addHistory appends at the end and trims from the front.
	 */
	private final List<TrackEntry> history = new ArrayList<TrackEntry>();
	private final Context context;
	private final String historyFileName;
	/**
	 * Ranks the activities in place from the history; it is handed the live activity list and a
	 * read-only view of the history.
	 */
	private final ResultListener sorter = new PackageRanker(this, (byte) 0);
	private Intent intent;

	RankingContext(Context context, String historyFileName) {
		// The application context is kept rather than the caller's, so a long-lived model does not
		// hold on to an activity.
		this.context = context.getApplicationContext();
		this.historyFileName = historyFileName;
		// Runs before any intent is set, so the first setIntent already ranks with the stored
		// choices.
		readHistory();
	}

	/**
	 * Sets the intent whose handlers are chosen from, and loads them.
	 */
	public void setIntent(Intent intent) {
		// Passing the same intent object again is a no-op; a different but equal intent still
		// reloads and re-ranks.
		if (this.intent == intent) {
			return;
		}
		this.intent = intent;
		activities.clear();
		// A null intent leaves the list empty, and observers are still notified by sortActivities.
		if (intent != null) {
			for (ResolveInfo resolveInfo : context.getPackageManager()
					.queryIntentActivities(intent, 0)) {
				activities.add(new AppEntry(resolveInfo));
			}
		}
		sortActivities();
	}

	public int getActivityCount() {
		return activities.size();
	}

	public ResolveInfo getActivity(int index) {
		return activities.get(index).resolveInfo;
	}

	/**
	 * @return The index of the activity, or -1.
	 */
	public int getActivityIndex(ResolveInfo activity) {
		for (int i = 0; i < activities.size(); i++) {
			// Compares references, so only ResolveInfo objects obtained from getActivity are
			// found; an equal copy gives -1.
			if (activities.get(i).resolveInfo == activity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Records the choice of the activity at the index in the history.
	 *
	 * @return The intent that starts the chosen activity.
	 */
	public Intent chooseActivity(int index) {
		// An index outside 0..getActivityCount()-1 throws before any history is written.
		ComponentName chosenName = componentName(activities.get(index));
		Intent choiceIntent = new Intent(intent);
		choiceIntent.setComponent(chosenName);
		// A plain choice counts with weight 1.
		addHistory(new TrackEntry(chosenName, System.currentTimeMillis(), 1.0f));
		return choiceIntent;
	}

	/**
	 * @return The first ranked activity, or null when there is none.
	 */
	public ResolveInfo getDefaultActivity() {
		return activities.isEmpty() ? null : activities.get(0).resolveInfo;
	}

	/**
	 * Makes the activity at the index the default by a record that weighs
	 * more than the current default.
	 */
	public void setDefaultActivity(int index) {
		AppEntry newDefault = activities.get(index);
		// The new record outweighs the current default by 5: e.g. default weight 3 and chosen
		// weight 1 give a record of 3 - 1 + 5 = 7. Choosing index 0 adds a record of weight 5.
		// With no activities, get(0) throws.
		float weight = activities.get(0).weight - newDefault.weight
				+ DEFAULT_ACTIVITY_INFLATION;
		addHistory(new TrackEntry(componentName(newDefault),
				System.currentTimeMillis(), weight));
	}

	public int getHistorySize() {
		return history.size();
	}

	private static ComponentName componentName(AppEntry entry) {
		return new ComponentName(entry.resolveInfo.activityInfo.packageName,
				entry.resolveInfo.activityInfo.name);
	}

	private void addHistory(TrackEntry record) {
		history.add(record);
		// Drops the oldest records first so that at most HISTORY_MAX_SIZE remain, e.g. the 51st
		// record removes the first.
		while (history.size() > HISTORY_MAX_SIZE) {
			history.remove(0);
		}
		// The file is rewritten in full on every change, and ranking happens only after the write.
		persistHistory();
		sortActivities();
	}

	private void sortActivities() {
		// Ranking is skipped for an empty list, but notifyChanged still runs so views see the
		// change.
		if (!activities.isEmpty()) {
			sorter.onResults(activities, Collections.unmodifiableList(history));
		}
		notifyChanged();
	}

	private void readHistory() {
		FileInputStream in;
		try {
			in = context.openFileInput(historyFileName);
		} catch (FileNotFoundException e) {
			// Nothing chosen yet.
			return;
		}
		// Records are collected apart and added only after the whole file parses, so a malformed
		// file leaves the history empty rather than half loaded.
		List<TrackEntry> records = new ArrayList<TrackEntry>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG
						&& TAG_HISTORICAL_RECORD.equals(parser.getName())) {
					records.add(new TrackEntry(
							ComponentName.unflattenFromString(parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY)),
							Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME)),
							Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT))));
				}
			}
			// Appends to the history and does not replace it.
			history.addAll(records);
		} catch (XmlPullParserException | IOException | NumberFormatException e) {
			// A parse error or a bad number is only logged; the model goes on with an empty
			// history.
			Log.e(LOG_TAG, "Error reading history file: " + historyFileName, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private void persistHistory() {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE truncates the old file, so the file always holds exactly the current
			// history.
			out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_HISTORICAL_RECORDS);
			for (TrackEntry record : history) {
				serializer.startTag(null, TAG_HISTORICAL_RECORD);
				// The activity is stored as the flattened component name that readHistory turns
				// back with unflattenFromString.
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_HISTORICAL_RECORD);
			}
			serializer.endTag(null, TAG_HISTORICAL_RECORDS);
			serializer.endDocument();
		} catch (IOException e) {
			// A failed write is only logged; the in-memory history stays as changed.
			Log.e(LOG_TAG, "Error writing history file: " + historyFileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
