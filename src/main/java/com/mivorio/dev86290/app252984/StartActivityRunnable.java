/*
 * Wraps a context and an intent so that an activity launch can be deferred and run later as a
 * Runnable.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
	private final Context context;
	private final Intent intent;

	public StartActivityRunnable(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void run()  {
		context.startActivity(intent);
	}

}
