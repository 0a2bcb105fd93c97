package com.calvotor.mobile.framework;

import android.content.DialogInterface;

/**
 * Cancel button of the exit dialog; the click only closes the dialog and the game goes on.
 */
final class CancelListener implements DialogInterface.OnClickListener {
	CancelListener(MFMain instance) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
