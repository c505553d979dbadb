/*
 * A dialog button handler that finishes the given activity when pressed, whatever dialog or button
 * fired it.
 */
package com.galravan.babyloniantwins;

import android.content.DialogInterface;

// Exits the application
final class ExitClickListener implements DialogInterface.OnClickListener
{
	final BabylonianTwinsActivity activity;
	ExitClickListener( BabylonianTwinsActivity act ) { activity = act; }
	
	@Override public void onClick(DialogInterface dialog, int id)
	{
		activity.finish();
	}

}
