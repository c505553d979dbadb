/*
 * Click handler that saves "dontshow" as true in shared preferences and closes the dialog.
 */
package com.galravan.babyloniantwins;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DontShowClickListener implements View.OnClickListener {
	
	final SharedPreferences.Editor editor;
	final Dialog dialog;
	
	DontShowClickListener( SharedPreferences.Editor theEditor, Dialog d )
	{
		editor = theEditor;
		dialog = d;
	}

    @Override
    public final void onClick(View v) {
        if (editor != null) {
            editor.putBoolean( "dontshow", true );
            editor.commit();
        }
        // The dialog is closed even when no editor was given.
        dialog.dismiss();
    }
}
