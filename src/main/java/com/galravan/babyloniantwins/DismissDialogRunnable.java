/*
 * A task that hides the activity's shared dialog, and does nothing when the dialog is not on
 * screen.
 */
package com.galravan.babyloniantwins;

final class DismissDialogRunnable implements Runnable
{
	final BabylonianTwinsActivity activity;
	DismissDialogRunnable( BabylonianTwinsActivity act ) { activity = act; }
	@Override public void run()
	{
		if ( activity.dialog.isShowing() ) activity.dialog.dismiss();
	}
}
