/*
 * Click handler that stores the current time in milliseconds under "date_reminder_pressed" and
 * closes the dialog.
 */
package com.galravan.babyloniantwins;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class ReminderClickListener implements View.OnClickListener {
	
	final SharedPreferences.Editor editor;
	final Dialog dialog;
	
	ReminderClickListener( SharedPreferences.Editor theEditor, Dialog d )
	{
		editor = theEditor;
		dialog = d;
	}

    @Override
    public final void onClick(View v) {
        if (editor != null) {
            editor.putLong( "date_reminder_pressed", System.currentTimeMillis() );
            editor.commit();
        }
        // Dismissal happens whether or not an editor was supplied.
        dialog.dismiss();
    }	
}
