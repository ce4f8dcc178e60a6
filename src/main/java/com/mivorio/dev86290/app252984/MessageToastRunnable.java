/*
 * Holds one message and an application context, and shows the message as a short toast each time
 * it runs.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.widget.Toast;

/**
 * MessageToastRunnable should be posted to an activity to display a Toast.
 * Android apps cannot modify the UI from any other thread.
 * 
 *
 */
final class MessageToastRunnable implements Runnable {
	private final String message;
	private final Context appContext;

	/**
	 * Constructor
	 * @param msg messageString to display
	 * @param ctx a context used to get the applicationContext
	 */
	public MessageToastRunnable(String msg, Context ctx) {
		message = msg;
		// Only the application context is kept, so no activity is held by the runnable; ctx must
		// not be null.
		appContext = ctx.getApplicationContext();
	}	
	
    @Override
    public void run() {
        // A null application context shows nothing instead of throwing.
        if(appContext != null) {
        	Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
