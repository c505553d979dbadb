/*
 * Static bridge between the Java side and the native game library. initialize stores the activity,
 * asset manager and files directory that later calls read. The native methods drive setup,
 * per-frame stepping, lifecycle and input. The Java helpers forward billing and controller notices
 * back to native code as runnables on the activity's game thread. One shared MediaPlayer plays
 * music from the assets' Content folder.
 */
package com.galravan.babyloniantwins;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class BabylonianTwinsJNI {
	private static AssetManager assetManager = null;
	private static BabylonianTwinsActivity activity = null;
	private static String filesDir = null;
	private static MediaPlayer music = null;
	private static String currentMusic = null;

	static {
		// Runs once at class initialization, so both libraries are loaded before any native method
		// here is invoked.
		Log.i("BTWINS", "Loading native libraries");
		System.loadLibrary("openal");
		System.loadLibrary("babyloniantwins");
		Log.i("BTWINS", "Native libraries loaded");
	}

	/**
	 * Must run before _initializeGame and the helpers below, which read these fields without null
	 * checks.
	 */
	static public void initialize(BabylonianTwinsActivity game, AssetManager am,
			String fDir) {
		assetManager = am;
		activity = game;
		filesDir = fDir;
	}

	static private native void _init(AssetManager assetMgr, String fileDir,
			int screenWidth, int screenHeight, int keyController,
			boolean billingSupported);

	public static void _initializeGame(int screenWidth, int screenHeight,
			int keyController, boolean billingSupported) {
		// Adds the stored asset manager and files directory, so callers only supply screen,
		// controller and billing values.
		_init(assetManager, filesDir, screenWidth, screenHeight, keyController,
				billingSupported);
	}

	public static native void _start();

	public static void _startGame() {
		_start();
	}

	public static native void _step();

	public static native void _pause();

	public static native void _resume();

	public static native void _resizeView(int width, int height);

	public static native boolean _backbutton();

	public static native void _destroy();

	public static native boolean _buttonEvent(int button, boolean pressed);

	public static native void _touchEvent(int fingers, float[] touchData);

	public static native void _setBillingSupported();

	public static native void _featurePurchased(String feature);

	public static native void _setKeyControllerType(int type);

	public static native void _featureSynced(String feature);

	public static void exitApp() {
		Log.i("BTWINS", "Exiting App");
		activity.exitApp();
	}

	public static void setBillingSupported() {
		// The activity's flag changes at once; the native side learns of it later, on the game
		// thread.
		activity.billingSupported = true;
		activity.runOnGameThread(new SetBillingSupportedRunnable());
	}

	public static void setKeyControllerType(int type) {
		activity.runOnGameThread(new KeyControllerTask(type));
	}

	public static boolean buyFeature(String feature) {
		return activity.buyFeature(feature);
	}

	public static void featurePurchased(String feature) {
		activity.runOnGameThread(new FeaturePurchasedRunnable(feature));
	}

	public static boolean syncFeatures() {
		return activity.syncFeatures();
	}

	public static void featureSynced(String feature) {
		activity.runOnGameThread(new FeatureSyncedRunnable(feature));
	}

	public static boolean isMusicPlayer() {
		return music != null && music.isPlaying();
	}

	public static void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed because the intent starts from the Application context, not from an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url));
		activity.getApplication().startActivity(i);
	}

	public static void logEvent(String event, boolean timed) {
		FlurryAgent.logEvent(event, timed);
	}

	/**
	 * A new name stops and resets the player, then loads "Content/<name>.m4a". The current name
	 * only updates looping, and rewinds when restart is set. Example: playMusic("title", true,
	 * false) called twice loads and starts once.
	 */
	public static void playMusic(String filename, boolean loop,
			boolean restart) {
		if (music == null) {
			music = new MediaPlayer();
		}
		if ((currentMusic == null) || (!currentMusic.equals(filename))) {
			if (currentMusic != null) {
				stopMusic();
				// reset returns the player to idle, which setDataSource requires.
				music.reset();
			}
			// Set before loading, so if loading throws, a repeat call with this name takes the
			// update-only branch.
			currentMusic = filename;

			AssetFileDescriptor fd = null;
			try {
				fd = assetManager.openFd("Content/" + filename + ".m4a");
				music.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				// The player keeps its own reference once setDataSource returns, so the asset
				// descriptor can be closed now.
				fd.close();

				music.setLooping(loop);
				music.prepare();
				music.start();
			} catch (Exception e) {
			}
		} else {
			if (restart) {
				music.seekTo(0);
			}
			music.setLooping(loop);
		}
	}

	public static void stopMusic() {
		music.stop();
	}

	public static void pauseMusic() {
		if (music != null)
			music.pause();
	}

	public static void resumeMusic() {
		if (music != null)
			music.start();
	}

	public static void setMusicVolume(float volume) {
		// The same level, 0.0 to 1.0, goes to both channels.
		music.setVolume(volume, volume);
	}

	public static void rewindMusic() {
		music.seekTo(0);
	}
}
