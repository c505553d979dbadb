/*
 * Handles the "No" answer of the exit prompt by cancelling the dialog, so the game keeps running.
 */
package com.galravan.babyloniantwins;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener
{
	final ExitConfirmRunnable exitConfirm;
	ExitCancelListener( ExitConfirmRunnable confirm ) { exitConfirm = confirm; }
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}

}
