/*
 * Launches the activity, posts one surface-created, a 720x1280 surface-changed and three frames to
 * the game thread, and drains so the logged calls are written before the method returns.
 */
package com.galravan.babyloniantwins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * Starts the game under Robolectric, the host here: BabylonianTwinsActivity with the engine
 * stand-in, which prints the calls it receives. It plays only the host's part: the renderer's
 * surface-created, surface-changed and draw-frame callbacks that a GL host would make.
 * Run by the README's start command; not part of the test run.
 */
@RunWith( RobolectricTestRunner.class )
public class GameHost
{
	@Test
	public void run() throws Exception
	{
		BabylonianTwinsActivity activity = Robolectric.buildActivity( BabylonianTwinsActivity.class ).setup().get();
		Engine.run( activity, true, 720, 1280, 3 );
		// Without this drain the posted callbacks might not have run yet.
		Engine.drain( activity );
	}
}
