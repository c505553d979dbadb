/*
 * Sets up the native engine, the game view, the input device and billing for the configured store
 * in onCreate, then passes lifecycle, key and activity-result events on to them. The
 * package-private final methods post their UI work with runOnUiThread, so they can be called off
 * the UI thread. Work for the engine is queued on the game view through runOnGameThread.
 * buyFeature and purchaseFinished share the progress dialog around a purchase.
 */
package com.galravan.babyloniantwins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galravan.babyloniantwins.input.InputDevice;
import com.galravan.babyloniantwins.input.KeyboardInputDevice;
import com.galravan.babyloniantwins.input.MogaInputDevice;
import com.galravan.babyloniantwins.input.OuyaInputDevice;
import com.pelnenex.billing.BillingProvider;
import com.pelnenex.billing.google.GoogleBilling;
import com.pelnenex.billing.ouya.OuyaBilling;

// Hosts the game view and the engine's services: input, billing, dialogs and exit
public class BabylonianTwinsActivity extends Activity
{
	static final String TAG = "BTWINS";
	static final String OUYA_DEVELOPER_ID = "00000000-0000-0000-0000-000000000000";
	static final String PRODUCT_PREFIX = "com.galravan.babyloniantwins.";
	// The rate dialog comes back this many days after "Remind me later"
	static final long DAYS_UNTIL_REMIND = 3;

	// Target store and edition, read when the activity is created
	static StoreType storeType = StoreType.GOOGLE;
	static Edition edition = Edition.FREEMIUM;

	GameView gameView;
	InputDevice inputDevice;
	BillingProvider billingHelper;
	PurchaseListener purchaseListener;
	// Shown while a purchase is in progress
	ProgressDialog dialog;
	PauseReceiver pauseReceiver;
	/**
	 * Volatile, so a value written on one thread is seen by calls on another; while it is false,
	 * buyFeature and syncFeatures do nothing and return false.
	 */
	volatile boolean billingSupported;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		BabylonianTwinsJNI.initialize( this, getAssets(), getFilesDir().getAbsolutePath() );

		gameView = new GameView( this );
		setContentView( gameView );

		dialog = new ProgressDialog( this );
		dialog.setMessage( "Please wait..." );
		dialog.setCancelable( false );
		purchaseListener = new PurchaseListener( this );

		// OUYA and GOOGLE each pick an input device and a billing helper and start setup with
		// their own listener. Any other store gets keyboard input and leaves billingHelper null,
		// which is why onDestroy and onActivityResult check it.
		switch ( storeType )
		{
		case OUYA:
			inputDevice = new OuyaInputDevice();
			billingHelper = new OuyaBilling( this, OUYA_DEVELOPER_ID, PRODUCT_PREFIX );
			billingHelper.startSetup( new OuyaBillingListener( this ) );
			break;
		case GOOGLE:
			inputDevice = new MogaInputDevice();
			billingHelper = new GoogleBilling();
			billingHelper.startSetup( new GoogleBillingListener( this ) );
			break;
		default:
			inputDevice = new KeyboardInputDevice();
		}
		inputDevice.init( this );

		pauseReceiver = new PauseReceiver( this );
		// Screen-off broadcasts reach the PauseReceiver from here until onDestroy unregisters it.
		registerReceiver( pauseReceiver, new IntentFilter( Intent.ACTION_SCREEN_OFF ) );

		showRateDialog();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The pause runnable is queued before the view pauses; onResume reverses the order and
		// resumes the view before queuing the resume runnable.
		runOnGameThread( new PauseGameRunnable( this ) );
		gameView.onPause();
		inputDevice.pause();
		BabylonianTwinsJNI.pauseMusic();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gameView.onResume();
		inputDevice.resume();
		BabylonianTwinsJNI.resumeMusic();
		runOnGameThread( new ResumeGameRunnable( this ) );
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver( pauseReceiver );
		inputDevice.shutdown();
		if ( billingHelper != null ) billingHelper.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// The billing helper sees the result first; only results it does not handle reach the
		// superclass.
		if ( billingHelper == null || !billingHelper.handleActivityResult( requestCode, resultCode, data ) )
			super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// The input device sees every key first, and a key it handles, back included, goes no
		// further.
		if ( inputDevice.handleKey( keyCode, true ) ) return true;
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// The engine may take the back press itself; otherwise the player is asked to exit
			if ( !BabylonianTwinsJNI._backbutton() ) exitApp();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		return inputDevice.handleKey( keyCode, false ) || super.onKeyUp( keyCode, event );
	}

	final void runOnGameThread( Runnable r )
	{
		gameView.queueEvent( r );
	}

	final boolean isBillingSupported()
	{
		return billingSupported;
	}

	final int getKeyControllerType()
	{
		return inputDevice.getControllerType();
	}

	final boolean buyFeature( String feature )
	{
		// False tells the caller nothing was started. When true, the progress dialog is shown on
		// the UI thread until purchaseFinished dismisses it.
		if ( !billingSupported ) return false;
		runOnUiThread( new ShowDialogRunnable( this ) );
		billingHelper.purchase( feature );
		return true;
	}

	final boolean syncFeatures()
	{
		if ( !billingSupported ) return false;
		runOnUiThread( new SyncPurchasesRunnable( this ) );
		return true;
	}

	final void purchaseFinished()
	{
		runOnUiThread( new DismissDialogRunnable( this ) );
	}

	// Asked by the engine, or by a back press the engine leaves
	final void exitApp()
	{
		// The premium edition asks for exit confirmation. Every other edition offers the full
		// version, with Yes and "No, exit" both handled by MarketClickListener: false for Yes,
		// true for "No, exit".
		if ( edition == Edition.PREMIUM )
		{
			runOnUiThread( new ExitConfirmRunnable( this, this ) );
			return;
		}
		runOnUiThread( new Runnable() {
			@Override public void run()
			{
				new AlertDialog.Builder( BabylonianTwinsActivity.this )
						.setMessage( "Get the full version of Babylonian Twins?" )
						.setCancelable( false )
						.setPositiveButton( "Yes", new MarketClickListener( BabylonianTwinsActivity.this, false ) )
						.setNegativeButton( "No, exit", new MarketClickListener( BabylonianTwinsActivity.this, true ) )
						.show();
			}
		} );
	}

	// Native teardown on the game thread, then finish
	final void exitGame()
	{
		runOnGameThread( new DestroyGameRunnable( this ) );
	}

	// Exits without visiting the market
	final void quitGame()
	{
		exitGame();
	}

	final void showRateDialog()
	{
		// Once dontshow or rateclicked is set in the "apprater" preferences, the dialog never
		// shows again.
		SharedPreferences prefs = getSharedPreferences( "apprater", MODE_PRIVATE );
		if ( prefs.getBoolean( "dontshow", false ) || prefs.getBoolean( "rateclicked", false ) ) return;
		// With no reminder stored the key reads 0, so the dialog shows on first launch. After
		// "Remind me later" it waits 3 × 86,400,000 = 259,200,000 ms, computed in long because the
		// constant is long.
		if ( System.currentTimeMillis() < prefs.getLong( "date_reminder_pressed", 0 ) + DAYS_UNTIL_REMIND * 24 * 60 * 60 * 1000 ) return;

		// One editor is shared by the three button listeners, and each also gets the dialog.
		SharedPreferences.Editor editor = prefs.edit();
		Dialog rateDialog = new Dialog( this );
		rateDialog.setTitle( R.string.appirator_app_title );
		rateDialog.setContentView( R.layout.appirator );
		rateDialog.findViewById( R.id.rate ).setOnClickListener( new RateClickListener( this, editor, rateDialog ) );
		rateDialog.findViewById( R.id.rateLater ).setOnClickListener( new ReminderClickListener( editor, rateDialog ) );
		rateDialog.findViewById( R.id.cancel ).setOnClickListener( new DontShowClickListener( editor, rateDialog ) );
		rateDialog.show();
	}
}
