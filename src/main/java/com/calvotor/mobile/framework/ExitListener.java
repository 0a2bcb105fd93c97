/*
 * Dialog button handler: when its button is clicked, it ends the game through the activity's
 * exitGame.
 */
package com.calvotor.mobile.framework;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {
	private MFMain activity;

	ExitListener(MFMain instance) {
		this.activity = instance;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.exitGame();
	}
}
