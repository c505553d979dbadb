/*
 * Builds and shows a yes/no prompt asking whether to leave the game. "Yes" goes to
 * ExitConfirmListener, which calls exitGame on owner, and "No" goes to ExitCancelListener, which
 * cancels the dialog.
 */
package com.galravan.babyloniantwins;

import android.app.AlertDialog;

// Asks the player to confirm exiting the game
final class ExitConfirmRunnable implements Runnable
{
	final BabylonianTwinsActivity owner;
	final BabylonianTwinsActivity activity;
	ExitConfirmRunnable( BabylonianTwinsActivity ownerActivity, BabylonianTwinsActivity dialogActivity )
	{
		owner = ownerActivity;
		activity = dialogActivity;
	}

	@Override public void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the back key or a tap outside cannot close it; the player must pick a
		// button.
		builder.setMessage("Are you sure you want to exit the game?")
				.setCancelable(false)
				.setPositiveButton("Yes", new ExitConfirmListener(this))
				.setNegativeButton("No", new ExitCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
