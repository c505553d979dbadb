/*
 * Web-based sign-in dialog that loads a bundled HTML page and turns its dismiss and facebook
 * requests into listener calls or a social sign-in through the core. The back key and dismiss
 * report failure to the listener. signIn reports the core's outcome after hiding progress and
 * closing the dialog.
 */
package com.meldator;

import android.app.Activity;
import android.view.KeyEvent;

import com.meldator.core.MeldaTorCore;
import com.meldator.internal.SignInListener;
import com.meldator.internal.SocialAuthListener;
import com.meldator.internal.WebViewDialog;

import java.util.Map;

class SignInDialog extends WebViewDialog {
  public static final String AB_SIGNIN_VIEW_PATH = "content/signin.html";
  private static String TAG="SIGNIN_DIALOG";
  private SignInListener mListener;

  public SignInDialog(Activity activity, SignInListener listener) {
    super(activity);

    //save listener
    mListener = listener;

    //load signin view
    setInitialUrl("file:///android_asset/meldator/" + AB_SIGNIN_VIEW_PATH);
    setCommandHandler(new SignInCommandHandler());
  }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        mListener.onSigInFail("Sign in Canceled");
        }
      return super.onKeyDown(keyCode, event);
    }
    
  private class SignInCommandHandler implements CommandHandler {
    public void dismiss(Map<String, String> params) {
      // Failure is reported before closing, so a caller such as the redeem dialog can hide its own
      // progress.
      mListener.onSigInFail("dismissed");
      SignInDialog.this.dismiss();
    }

    public void facebook(Map<String, String> params) {
      signIn("facebook");
    }

  }

  public void signIn(String provider) {
    showProgress();
    // Each outcome hides progress and closes this dialog before the listener runs, so the dialog
    // is already gone when the caller reacts.
    MeldaTorCore.getInstance().socialAuth(provider, activity, new SocialAuthListener() {
      public void onAuthSucceed() { // social sign in completed
    	  hideProgress();
    	  dismiss();
        mListener.onSigInSucceed();
      }
      public void onAuthFail(String error) {
    	  hideProgress();
    	  dismiss();
          mListener.onSigInFail(error);
      }
      public void onAuthError(String error) {
    	  hideProgress();
    	  dismiss();
          mListener.onSignInError(error);
      }
    });

  }
  

}
