/*
 * Runnable that passes a stored controller type to the native game when run.
 */
package com.galravan.babyloniantwins;

final class KeyControllerTask implements Runnable {
	
	final int controllerType;
	
	KeyControllerTask( int theControllerType )
	{
		controllerType = theControllerType;
	}
	
	@Override
	public final void run() {
		BabylonianTwinsJNI._setKeyControllerType( controllerType );
	}
}
