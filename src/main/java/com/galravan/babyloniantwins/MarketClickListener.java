/*
 * A dialog button handler with two modes chosen by exitOnly: it either quits the game directly, or
 * opens the game's market page and then exits.
 */
package com.galravan.babyloniantwins;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// Exits the game, or opens the game's market page before exiting
final class MarketClickListener implements DialogInterface.OnClickListener
{
	final BabylonianTwinsActivity activity;
	final boolean initialExitOnly;
	/**
	 * Starts equal to initialExitOnly; it is not final, so other code may switch the mode later
	 * while initialExitOnly keeps the starting value.
	 */
	boolean exitOnly;

	MarketClickListener( BabylonianTwinsActivity act, boolean exitOnlySet )
	{
		activity = act;
		initialExitOnly = exitOnlySet;
		exitOnly = initialExitOnly;
	}

	@Override public void onClick(DialogInterface dialog, int id)
	{
		if ( exitOnly )
		{
			activity.quitGame();
		}
		else
		{
			// The URL is built from the running package name; for example, package a.b gives
			// ...details?id=a.b.
			Intent browserIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://market.android.com/details?id=" + activity.getPackageName() ));
				activity.startActivity( browserIntent );
				// exitGame is called after startActivity, so the market page is launched before
				// the game leaves.
				activity.exitGame();
		}
	}

}
