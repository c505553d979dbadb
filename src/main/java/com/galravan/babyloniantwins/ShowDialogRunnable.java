/*
 * A task that shows the activity's shared dialog, skipping the call when the dialog is already
 * visible.
 */
package com.galravan.babyloniantwins;

final class ShowDialogRunnable implements Runnable
{
	final BabylonianTwinsActivity activity;
	ShowDialogRunnable( BabylonianTwinsActivity act ) { activity = act; }
	@Override public void run()
	{
		if ( !activity.dialog.isShowing() ) activity.dialog.show();
	}
}
