/*
 * Handles the "Yes" answer of the exit prompt by asking the prompt's owner activity, not the
 * dialog's activity, to exit the game.
 */
package com.galravan.babyloniantwins;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final ExitConfirmRunnable exitConfirm;
	ExitConfirmListener( ExitConfirmRunnable confirm ) { exitConfirm = confirm; }
	
	@Override public void onClick(DialogInterface dialog, int id)
	{
		exitConfirm.owner.exitGame();
	}

}
