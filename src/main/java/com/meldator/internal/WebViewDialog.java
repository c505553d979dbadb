/*
 * Before the dialog is shown, subclasses set the initial URL and the command handler. onCreate
 * loads that URL into a new WebView with JavaScript on and this dialog bound as "AB". Commands
 * reach doCommand, move to the UI thread, are split into a name and parameters, and run by
 * reflection. Replies go back to the page as javascript: URLs such as showMessage.
 */
package com.meldator.internal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * A dialog showing a MeldaTor page; the page sends commands ("ab://name?param=value")
 * through the "AB" JavaScript interface, each run by the handler's method of that name.
 */
public class WebViewDialog extends Dialog {
	private static final String TAG = "WEBVIEW_DIALOG";

	/**
	 * Marker for the command handlers: each public method taking the parameters map is a command.
	 */
	public interface CommandHandler {
	}

	protected Activity activity;
	public WebView webView;
	private String initialUrl;
	private CommandHandler commandHandler;
	private ProgressDialog progressDialog;

	public WebViewDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
	}

	protected final void setInitialUrl(String url) {
		initialUrl = url;
	}

	protected final void setCommandHandler(CommandHandler handler) {
		commandHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(getContext());
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "AB");
		webView.loadUrl(initialUrl);
		setContentView(webView);
	}

	/**
	 * Both check isShowing, so a second call in a row does nothing.
	 */
	public final void showProgress() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public final void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public final void showMessage(String message, boolean dismiss, String severity, boolean html) {
		// Only backslashes and single quotes in the message are escaped, for the single-quoted
		// argument; a null message becomes the text null. Example: it's becomes 'it\'s'.
		webView.loadUrl("javascript:showMessage('" + String.valueOf(message).replace("\\", "\\\\").replace("'", "\\'")
				+ "', " + dismiss + ", '" + severity + "', " + html + ");");
	}

	/**
	 * Javascript interface for commands.
	 */
	@JavascriptInterface
	public void doCommand(final String cmdString) {
		Log.i(TAG, "Command received: " + cmdString);
		// JavaScript interface methods are called on a WebView background thread, so the command
		// moves to the UI thread before touching views.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				handleCommand(cmdString.trim());
			}
		});
	}

	private void handleCommand(String cmdString) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			for (NameValuePair param : URLEncodedUtils.parse(new URI(cmdString), "UTF-8")) {
				params.put(param.getName(), param.getValue());
			}
			// getMethod finds only public methods that take exactly Map. A missing one lands in
			// the NoSuchMethodException log; a bad URI or a null handler lands in the general
			// catch.
			Method method = commandHandler.getClass().getMethod(Uri.parse(cmdString).getHost(), Map.class);
			// the handlers are private classes of the dialogs
			method.setAccessible(true);
			method.invoke(commandHandler, params);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "No such command: " + cmdString);
		} catch (Exception e) {
			Log.e(TAG, "Exception handling command: " + cmdString + " - " + e.getMessage());
		}
	}
}
