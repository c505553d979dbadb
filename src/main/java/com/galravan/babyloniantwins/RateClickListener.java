/*
 * Click handler that opens the app's store page, built by formatting the appirator_market_url
 * string with the package name. It then records "rateclicked" as true and dismisses the dialog.
 */
package com.galravan.babyloniantwins;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class RateClickListener implements View.OnClickListener {

	final Context context;
	final SharedPreferences.Editor editor;
	final Dialog dialog;
	
	RateClickListener( Context theContext, SharedPreferences.Editor theEditor, Dialog d )
	{
		context = theContext;
		editor = theEditor;
		dialog = d;
	}
	
    @Override
    public final void onClick(View v) {
	    context.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(context.getString(R.string.appirator_market_url), context.getPackageName()))));
	    if ( editor != null ) {
	        editor.putBoolean( "rateclicked", true );
	        // commit writes synchronously, so the flag is saved before the dialog goes away.
	        editor.commit();
	    }
	    dialog.dismiss();
	}
}
