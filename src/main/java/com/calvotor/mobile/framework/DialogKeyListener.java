package com.calvotor.mobile.framework;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the exit dialog; keys are left to the dialog's own handling.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	DialogKeyListener(MFMain instance) {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
