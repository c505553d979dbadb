/*
 * Tests BabylonianTwinsActivity by setting its static store and edition, launching it and
 * comparing the engine's logged calls with expected text. start takes a log offset before building
 * the activity; calls() returns what was logged since that offset and moves it forward, so each
 * assertion sees only the calls made since the previous look. key, click and the Engine helpers
 * drive input, dialogs and renderer callbacks, with a drain wherever game-thread work must be
 * logged first. Every test starts with the apprater preferences marked as rated.
 */
package com.galravan.babyloniantwins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.input.InputManager;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.StateEvent;
import com.galravan.babyloniantwins.input.MogaInputDevice;
import com.galravan.babyloniantwins.input.manager.InputManagerV16;
import com.pelnenex.billing.google.GoogleBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class GameTest
{
	ActivityController<BabylonianTwinsActivity> controller;
	BabylonianTwinsActivity activity;
	/**
	 * Log offset that calls() reads from; start and each calls() move it forward.
	 */
	long mark;

	/**
	 * Runs before each test, so a launch shows no rate dialog unless a test clears these
	 * preferences first.
	 */
	@Before
	public void rated()
	{
		prefs().edit().putBoolean( "rateclicked", true ).commit();
	}

	SharedPreferences prefs()
	{
		// The "apprater" preferences file that the rate prompt reads; mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences( "apprater", 0 );
	}

	void start( StoreType store, Edition edition ) throws Exception
	{
		// Static fields, so they must be set before the activity is built, and they carry over
		// into later tests that don't set them.
		BabylonianTwinsActivity.storeType = store;
		BabylonianTwinsActivity.edition = edition;
		// Taken before setup, so the launch's own calls such as _setKeyControllerType and
		// _setBillingSupported are in the next calls().
		mark = Engine.mark();
		controller = Robolectric.buildActivity( BabylonianTwinsActivity.class ).setup();
		activity = controller.get();
	}

	// The engine's calls since the last look
	String calls() throws Exception
	{
		String calls = Engine.since( mark, activity );
		mark = Engine.mark();
		return calls;
	}

	// Only the engine's calls of one name since the last look
	String calls( String name ) throws Exception
	{
		// Drops every line that does not start with name followed by "(": with "_buttonEvent",
		// "_step()\n_buttonEvent(10, true)\n" becomes "_buttonEvent(10, true)\n". name goes into a
		// regex, so it must hold no regex metacharacters.
		return calls().replaceAll( "(?m)^(?!" + name + "\\().*\n", "" );
	}

	void key( int keyCode )
	{
		// A press then a release, so a mapped key logs a true _buttonEvent and then a false one.
		activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, keyCode ) );
		activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, keyCode ) );
	}

	void click( int button ) throws Exception
	{
		// Acts on the most recent alert dialog, which must already be showing; the drain lets the
		// button's game-thread work log its calls.
		ShadowAlertDialog.getLatestAlertDialog().getButton( button ).performClick();
		Engine.drain( activity );
	}

	@Test
	public void startInitsTheEngineWithTheLongerSideAsWidthThenSteps() throws Exception
	{
		start( StoreType.OUYA, Edition.PREMIUM );
		// The surface is first 480x800, yet _init gets 800, 480: the longer side is the width. The
		// log must end after the two _step lines, so the later created=false change to 800x480
		// logs nothing. The 10 is the key controller type that _setKeyControllerType reports.
		Engine.run( activity, true, 480, 800, 2 );
		Engine.run( activity, false, 800, 480, 0 );
		assertTrue( calls().endsWith( "_init(assets, \"" + activity.getFilesDir().getAbsolutePath()
				+ "\", 800, 480, 10, false)\n_start()\n_step()\n_step()\n" ) );
	}

	@Test
	public void touchSendsUpToThreePointersWithTheirStates() throws Exception
	{
		start( StoreType.GOOGLE, Edition.FREEMIUM );
		calls();
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[4];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[4];
		for ( int i = 0; i < 4; i++ )
		{
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 10 * i;
			at[i].y = 10 * i + 5;
		}
		// ACTION_POINTER_DOWN with pointer index 1 in the index bits; the four pointers sit at
		// (0,5), (10,15), (20,25) and (30,35).
		int action = MotionEvent.ACTION_POINTER_DOWN | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT );
		activity.gameView.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, 4, ids, at, 0, 0, 1, 1, 0, 0, 0, 0 ) );
		// A count of 3, then x, y and a state for each of the first three pointers: the pointer
		// going down (index 1, at 10,15) gets 0, the others 2, and the fourth pointer is left out.
		assertEquals( "_touchEvent(3, 0, 5, 2, 10, 15, 0, 20, 25, 2)\n", calls() );
	}

	@Test
	public void keysGoThroughTheStoresInputDeviceAndOthersToTheSystem() throws Exception
	{
		// Each row is {StoreType ordinal, key, expected button}; the ordinal indexes
		// StoreType.values(), so reordering that enum changes which store a row tests.
		int[][] storeKeyButton = { { 2, KeyEvent.KEYCODE_BUTTON_THUMBR, 10 }, { 0, KeyEvent.KEYCODE_BUTTON_R2, 10 },
				{ 1, KeyEvent.KEYCODE_N, 8 }, { 1, KeyEvent.KEYCODE_BACK, 9 } };
		for ( int[] c : storeKeyButton )
		{
			start( StoreType.values()[c[0]], Edition.PREMIUM );
			key( c[1] );
			assertEquals( "_buttonEvent(" + c[2] + ", true)\n_buttonEvent(" + c[2] + ", false)\n",
					calls( "_buttonEvent" ) );
		}
		// false means the volume key is left for the system to handle.
		assertFalse( activity.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP ) ) );
	}

	@Test
	public void controllerTypeChangesReachTheEngine() throws Exception
	{
		// Adds the qwerty keyboard qualifier, and with it the AMAZON launch must report controller
		// type 1.
		RuntimeEnvironment.setQualifiers( "+qwerty" );
		start( StoreType.AMAZON, Edition.PREMIUM );
		assertTrue( calls().contains( "_setKeyControllerType(1)\n" ) );
		start( StoreType.GOOGLE, Edition.PREMIUM );
		// With GOOGLE the input device is a MogaInputDevice, so the test feeds it state and device
		// events directly.
		MogaInputDevice moga = (MogaInputDevice) activity.inputDevice;
		// The connect comes before the surface exists and logs 11, and the later _init carries
		// that 11; the disconnect and the add and removal of device 7 then log 0, 11 and 0 in that
		// order.
		moga.onStateEvent( new StateEvent( 1, 1 ) );
		Engine.run( activity, true, 800, 480, 0 );
		// Drained so _init and _start are logged before the calls from the later events, as the
		// endsWith expects.
		Engine.drain( activity );
		moga.onStateEvent( new StateEvent( 1, 0 ) );
		moga.onDeviceAdded( 7 );
		moga.onDeviceRemoved( 7 );
		assertTrue( calls().endsWith( "_setKeyControllerType(11)\n_init(assets, \"" + activity.getFilesDir().getAbsolutePath()
				+ "\", 800, 480, 11, true)\n_start()\n_setKeyControllerType(0)\n_setKeyControllerType(11)\n_setKeyControllerType(0)\n" ) );
	}

	@Test
	public void onlyGamepadsAndJoysticksCountAsGenericControllers() throws Exception
	{
		InputManager platform = RuntimeEnvironment.getApplication().getSystemService( InputManager.class );
		// Device 5 is a gamepad and device 6 only a keyboard; both exist before launch, so start
		// sees the gamepad and reports 11.
		shadowOf( platform ).addInputDevice( InputDeviceBuilder.newBuilder().setId( 5 ).setSources( InputDevice.SOURCE_GAMEPAD ).build() );
		shadowOf( platform ).addInputDevice( InputDeviceBuilder.newBuilder().setId( 6 ).setSources( InputDevice.SOURCE_KEYBOARD ).build() );
		start( StoreType.GOOGLE, Edition.PREMIUM );
		assertEquals( 11, activity.getKeyControllerType() );
		// The listener for platform input devices, read from the input device's private
		// inputManager field.
		InputManagerV16 manager = ReflectionHelpers.getField( activity.inputDevice, "inputManager" );
		// Adding and removing the keyboard logs nothing; removing the gamepad logs 0 and adding it
		// back logs 11, which is all the filtered log holds.
		manager.onInputDeviceAdded( 6 );
		manager.onInputDeviceRemoved( 6 );
		manager.onInputDeviceRemoved( 5 );
		manager.onInputDeviceAdded( 5 );
		assertEquals( "_setKeyControllerType(0)\n_setKeyControllerType(11)\n", calls( "_setKeyControllerType" ) );
	}

	@Test
	public void pauseAndResumeReachTheEngineAndScreenOffPausesIt() throws Exception
	{
		start( StoreType.GOOGLE, Edition.PREMIUM );
		calls();
		// Each lifecycle step is checked on its own because calls() moves the offset.
		controller.pause();
		assertEquals( "_pause()\n", calls() );
		controller.resume();
		assertEquals( "_resume()\n", calls() );
		// The screen-off broadcast logs a pause even while the activity is resumed.
		activity.sendBroadcast( new Intent( Intent.ACTION_SCREEN_OFF ) );
		assertEquals( "_pause()\n", calls() );
		controller.pause().stop().destroy();
		// After destroy no receiver for ACTION_SCREEN_OFF is still registered on the application.
		assertTrue( shadowOf( activity.getApplication() ).getReceiversForIntent( new Intent( Intent.ACTION_SCREEN_OFF ) ).isEmpty() );
	}

	@Test
	public void backAsksPremiumPlayersToConfirmThenDestroysAndFinishes() throws Exception
	{
		start( StoreType.GOOGLE, Edition.PREMIUM );
		calls();
		// Back logs _backbutton and opens the confirmation dialog; its negative button leaves the
		// activity running.
		key( KeyEvent.KEYCODE_BACK );
		click( DialogInterface.BUTTON_NEGATIVE );
		assertFalse( activity.isFinishing() );
		// exitApp is called directly, in the engine's place, to open the exit dialog again; its
		// positive button logs _destroy and finishes the activity.
		BabylonianTwinsJNI.exitApp();
		Engine.drain( activity );
		click( DialogInterface.BUTTON_POSITIVE );
		assertEquals( "_backbutton()\n_destroy()\n", calls() );
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void freemiumExitOffersTheMarketPage() throws Exception
	{
		start( StoreType.GOOGLE, Edition.FREEMIUM );
		BabylonianTwinsJNI.exitApp();
		Engine.drain( activity );
		click( DialogInterface.BUTTON_POSITIVE );
		// The positive button opens the market page; with either button _destroy is logged and the
		// activity finishes.
		assertEquals( "http://market.android.com/details?id=com.galravan.babyloniantwins",
				shadowOf( activity ).getNextStartedActivity().getDataString() );
		assertTrue( calls().endsWith( "_destroy()\n" ) && activity.isFinishing() );
		start( StoreType.GOOGLE, Edition.FREEMIUM );
		BabylonianTwinsJNI.exitApp();
		Engine.drain( activity );
		click( DialogInterface.BUTTON_NEGATIVE );
		assertNull( shadowOf( activity ).getNextStartedActivity() );
		assertTrue( calls().endsWith( "_destroy()\n" ) && activity.isFinishing() );
	}

	Dialog rateDialog() throws Exception
	{
		// Reset so a dialog from an earlier launch is not taken for this one's; null means no
		// dialog is showing.
		ShadowDialog.reset();
		// Each call launches a new activity, so whether the prompt shows is decided again from the
		// saved preferences.
		start( StoreType.AMAZON, Edition.PREMIUM );
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void rateDialogOpensTheMarketAndIsNotShownOnceRated() throws Exception
	{
		// Cleared preferences make the prompt show; pressing rate opens the market page and keeps
		// the prompt from showing again.
		prefs().edit().clear().commit();
		rateDialog().findViewById( R.id.rate ).performClick();
		assertEquals( "market://details?id=com.galravan.babyloniantwins", shadowOf( activity ).getNextStartedActivity().getDataString() );
		assertNull( rateDialog() );
	}

	@Test
	public void rateDialogWaitsDaysAfterAReminderAndNeverShowsOnceDismissed() throws Exception
	{
		prefs().edit().clear().commit();
		rateDialog().findViewById( R.id.rateLater ).performClick();
		assertNull( rateDialog() );
		// Four days is 345,600,000 ms; the 1000L makes the product a long. Backdated by that much
		// the reminder no longer holds the prompt back, and cancel then hides it for good.
		prefs().edit().putLong( "date_reminder_pressed", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L ).commit();
		rateDialog().findViewById( R.id.cancel ).performClick();
		assertNull( rateDialog() );
	}

	@Test
	public void musicPlaysAContentAssetAsTheEngineAsks() throws Exception
	{
		// Every source reports a 500 ms duration and no preparation delay, so the player prepares
		// and starts at once.
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 500, 0 ) );
		start( StoreType.AMAZON, Edition.PREMIUM );
		BabylonianTwinsJNI.playMusic( "music", true, false );
		// The player the engine's music calls act on, read from a private static field.
		MediaPlayer music = ReflectionHelpers.getStaticField( BabylonianTwinsJNI.class, "music" );
		assertTrue( BabylonianTwinsJNI.isMusicPlayer() && music.isLooping() );
		BabylonianTwinsJNI.setMusicVolume( 0.5f );
		assertEquals( 0.5f, shadowOf( music ).getLeftVolume(), 0 );
		// isMusicPlayer is false while paused and after stop, and true again after resume and
		// rewind.
		BabylonianTwinsJNI.pauseMusic();
		assertFalse( BabylonianTwinsJNI.isMusicPlayer() );
		BabylonianTwinsJNI.resumeMusic();
		BabylonianTwinsJNI.rewindMusic();
		assertTrue( BabylonianTwinsJNI.isMusicPlayer() );
		BabylonianTwinsJNI.stopMusic();
		assertFalse( BabylonianTwinsJNI.isMusicPlayer() );
	}

	@Test
	public void openUrlStartsAViewInANewTask() throws Exception
	{
		start( StoreType.AMAZON, Edition.PREMIUM );
		BabylonianTwinsJNI.openUrl( "http://example.com/more" );
		Intent intent = shadowOf( activity.getApplication() ).getNextStartedActivity();
		assertEquals( "http://example.com/more", intent.getDataString() );
		// Only the NEW_TASK bit is compared, so other flags may also be set.
		assertEquals( Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK );
	}

	@Test
	public void googlePurchaseShowsProgressAndAnswersUnpaidAndSyncReportsOwnedItems() throws Exception
	{
		start( StoreType.GOOGLE, Edition.FREEMIUM );
		// A purchase answered with an empty id means nothing was paid; the progress dialog has
		// been shown and is closed again.
		assertTrue( calls().contains( "_setBillingSupported()\n" ) );
		assertTrue( BabylonianTwinsJNI.buyFeature( "com.galravan.babyloniantwins.fullgame" ) );
		assertEquals( "_featurePurchased(\"\")\n", calls() );
		assertTrue( ShadowDialog.getShownDialogs().contains( activity.dialog ) );
		assertFalse( activity.dialog.isShowing() );
		( (GoogleBilling) activity.billingHelper ).markOwned( "com.galravan.babyloniantwins.fullgame" );
		assertTrue( BabylonianTwinsJNI.syncFeatures() );
		assertEquals( "_featureSynced(\"com.galravan.babyloniantwins.fullgame\")\n", calls() );
		assertEquals( "Syncing purchases", ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void withoutBillingNothingIsBoughtOrSynced() throws Exception
	{
		// AMAZON and OUYA both refuse to buy without billing; an OUYA launch also never logs
		// _setBillingSupported.
		start( StoreType.AMAZON, Edition.FREEMIUM );
		assertFalse( BabylonianTwinsJNI.buyFeature( "com.galravan.babyloniantwins.fullgame" ) );
		assertFalse( BabylonianTwinsJNI.syncFeatures() );
		start( StoreType.OUYA, Edition.FREEMIUM );
		assertFalse( BabylonianTwinsJNI.buyFeature( "com.galravan.babyloniantwins.fullgame" ) );
		assertFalse( calls().contains( "_setBillingSupported" ) );
	}
}
