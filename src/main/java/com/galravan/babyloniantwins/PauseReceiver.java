/*
 * A broadcast receiver that, for any broadcast it gets, queues a native pause on the activity's
 * game thread instead of calling native code on the receiver's thread.
 */
package com.galravan.babyloniantwins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PauseReceiver extends BroadcastReceiver
{
	final BabylonianTwinsActivity activity;
	PauseReceiver( BabylonianTwinsActivity act ) { activity = act; }
	@Override public void onReceive(Context context, Intent intent)
	{
		activity.runOnGameThread( new PauseRequestRunnable( this ) );
	}
}
