/*
 * Drives the game's renderer on its game thread and reads the log file named by BTWINS_ENGINE_LOG,
 * which receives the engine's calls. A test takes a byte offset with mark, acts, then passes that
 * offset to since. since first drains the game thread and the main looper so queued work has
 * written its lines, then returns only what was appended after the offset. run only posts the
 * renderer callbacks, so their lines are certain to be there only after a drain.
 */
package com.galravan.babyloniantwins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

// Plays the GL host's part, which Robolectric lacks, and reads what the engine stand-in received
public final class Engine
{
	/**
	 * Read once when the class loads; if the variable is unset the path is null and mark and since
	 * throw.
	 */
	static final String LOG = System.getenv( "BTWINS_ENGINE_LOG" );

	public static long mark() throws Exception
	{
		// "rw" creates the file when it is absent, so a first mark gives 0.
		try ( RandomAccessFile f = new RandomAccessFile( LOG, "rw" ) ) { return f.length(); }
	}

	// The engine's calls since mark, once the game thread and the main looper are idle
	public static String since( long mark, Activity activity ) throws Exception
	{
		drain( activity );
		try ( RandomAccessFile f = new RandomAccessFile( LOG, "r" ) )
		{
			// mark must not exceed the current length, or the array size is negative; the int cast
			// limits one read to under 2 GB.
			byte[] b = new byte[(int) ( f.length() - mark )];
			f.seek( mark );
			f.readFully( b );
			return new String( b, "UTF-8" );
		}
	}

	static void drain( Activity activity ) throws Exception
	{
		// Two rounds, so work the main looper posts back to the game thread during the first round
		// also runs before this returns.
		for ( int i = 0; i < 2; i++ )
		{
			CountDownLatch done = new CountDownLatch( 1 );
			( (BabylonianTwinsActivity) activity ).runOnGameThread( done::countDown );
			// The await result is ignored: after 10 seconds the loop goes on even if the task
			// never ran.
			done.await( 10, TimeUnit.SECONDS );
			shadowOf( Looper.getMainLooper() ).idle();
		}
	}

	// Surface created (when asked) and changed, then frames, on the game thread as the GL host would
	static void run( BabylonianTwinsActivity activity, boolean created, int width, int height, int frames )
	{
		// Read from GLSurfaceView's private field because no GL thread calls the renderer under
		// Robolectric.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField( activity.gameView, "mRenderer" );
		activity.runOnGameThread( () -> {
			// With created false only a size change is replayed; the renderer gets null for the GL
			// and config arguments.
			if ( created ) renderer.onSurfaceCreated( null, null );
			renderer.onSurfaceChanged( null, width, height );
			for ( int i = 0; i < frames; i++ ) renderer.onDrawFrame( null );
		} );
	}
}
