/*
 * Application subclass that adds nothing beyond the platform's default startup behavior.
 */
package com.galravan.babyloniantwins;

import android.app.Application;

public class BabylonianTwinsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
