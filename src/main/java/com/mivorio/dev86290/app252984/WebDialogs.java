/*
 * Builds the alert used as dialog 0 and keeps its text current: createDialog sets the title, the
 * text resource and an OK button with no listener, which only dismisses it. prepareDialog expects
 * a dialog made by createDialog, since it casts to AlertDialog.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog id 0 of every screen: the note on the web content the app shows.
 */
public final class WebDialogs {
	public static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.web_dialog_title)
				.setMessage(activity.getString(R.string.web_dialog_text))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Sets the text again each time the dialog is shown.
	 */
	public static void prepareDialog(Dialog dialog) {
		((AlertDialog) dialog).setMessage(dialog.getContext().getString(R.string.web_dialog_text));
	}
}
