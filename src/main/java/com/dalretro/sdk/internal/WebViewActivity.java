/*
 * Base activity that shows a single full-screen WebView and connects it to Java both ways. The
 * page calls doCommand on the object registered as "AB" with a URL-like string; the host becomes a
 * method name and the query parameters become a Map, and the matching method is invoked by
 * reflection on commandTarget. Java drives the page back by loading javascript: URLs for showPage,
 * showMessage and setProfile, and tracks currentPage and previousPage for back handling.
 * Subclasses must call setStartUrl and setCommandTarget before onCreate runs.
 */
package com.dalretro.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalretro.util.Strings;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * This class loads and runs the DalreTro WebView for building out 
 * feature interaction.
 */
public abstract class WebViewActivity extends Activity {

    /**
	 * Extracts DalreTro Command from AB URL
	 * @return - DalreTro Command, or null if the URL could not be parsed
	 */
	private Command parseCommand(Uri uri) {
		Command command = null;
		try {
			String name = uri.getHost().replaceFirst("/", "");
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(uri.toString().trim()), "UTF-8");
			Map map = new HashMap();
			// With repeated parameter names the HashMap keeps the last value.
			for (NameValuePair param : params) {
				map.put(param.getName(),param.getValue()); 
			}
			command = new Command(this, name, map);
		} catch (Exception e) {
			Log.e("[DalreTro]", "WEBVIEW_ACTIVITYException handling command: " + uri.toString() + " - " + e.getMessage());
		}
		return command;
	}

	/**
	 * Invokes the method of the command target named by the command,
	 * passing the command parameters.
	 */
	private void handleCommand(Uri uri) {
		Command command = parseCommand(uri);
		try {
			// Only a public method with exactly one Map parameter matches getMethod. If parsing
			// returned null, the NullPointerException falls into the generic catch and is only
			// logged; exceptions thrown inside the command are logged the same way.
			commandTarget.getClass().getMethod(command.getName(), Map.class).invoke(commandTarget, command.getParams());
		} catch (NoSuchMethodException e) {
			Log.e("[DalreTro]", "WEBVIEW_ACTIVITYNoSuchMethodException handling command : " + uri.toString() + " - " + e.getMessage());
		} catch (Exception e) {
			Log.e("[DalreTro]", "WEBVIEW_ACTIVITYException handling command: " + uri.toString() + " - " + e.getMessage());
		}
	}

	static final class Command {

		final WebViewActivity activity;
		private String name;
		private Map params;

		public Command(WebViewActivity activity, String name, Map params) {
			this.activity = activity;
			this.name = name;
			this.params = params;
		}

		public final String getName() {
			return name;
		}

		public final Map getParams() {
			return params;
		}
	}
	
	/**
	 * One LayoutParams instance shared by all instances of this class, used only to size the
	 * WebView.
	 */
	static final FrameLayout.LayoutParams	matchParent	= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	public WebView webView = null;
	
	protected String currentPage;
	
	protected String previousPage;
	
	private FrameLayout container;
	
	private String startUrl;
	
	private ProgressDialog progressDialog;
	
	/**
	 * The object to receive commands.
	 */
	Object commandTarget;
	
	/**
	 * Set the object to receive command events.
	 * 
	 * @param target
	 */
	protected final void setCommandTarget(Object target) {
		commandTarget = target;
	}

	protected final void setStartUrl(String url) {
		startUrl = url;
	}

	public final void updateProfile(boolean signedIn) {
		// Embeds the device id, the username and the sign-in flag in a setProfile call.
		// String.valueOf turns a null value into the text "null" before escaping.
		webView.loadUrl("javascript:setProfile({'device_guid':'" + Strings.escape(String.valueOf(DalreTroService.getInstance().getDeviceGuid())) + "','signed': '" + signedIn + "', 'username': '" + Strings.escape(String.valueOf(DalreTroService.getInstance().getUsername())) + "'});");
	}
	
	public final void showMessage(String message, String severity) {
		boolean dismiss = false;
		boolean html = false;
		// Messages are never auto-dismissed and are never treated as HTML, since both flags are
		// fixed to false here.
		webView.loadUrl("javascript:showMessage('" + Strings.escape(message) + "', " + dismiss + ", '" + severity + "', " + html + ");");
	}
	
	protected final void setCurrentPage(String page) {
		currentPage = page;
	}
	
	public final void showPage(String name) {
		Log.d("[DalreTro]", "WEBVIEW_ACTIVITY Showing page: " + name);
		// Every page change records the outgoing page, so previousPage always holds the page shown
		// before the last showPage.
		previousPage = currentPage;
		currentPage = name;
		webView.loadUrl("javascript:showPage('" + name + "');");
	}
	
	public final void showProgress() {
		// Only valid after onCreate has created the dialog; the isShowing checks make repeated
		// show or hide calls no-ops.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	public final void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Javascript interface for commands.
	 * 
	 * @param cmdString
	 */
	@JavascriptInterface
	public void doCommand(final String cmdString) {
		Log.i("[DalreTro]", "WEBVIEW_ACTIVITY Command received: " + cmdString);
		// The page calls this on a WebView background thread, so handling is moved to the UI
		// thread, where the commands touch views and dialogs.
		runOnUiThread(new Runnable() {
			public void run() {
				handleCommand(Uri.parse(cmdString.trim()));
			}
		});
	}
	
	/**
	 * Override to add custom behavior to the back button
	 */
	protected boolean shouldHandleBack() {
		// Default: the back key is consumed. Subclasses return false where the default Activity
		// back handling should run.
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog must exist before showProgress at the end of this method, and Android only
		// accepts requestWindowFeature before content is added.
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
			
		container = new FrameLayout(this);
		
		LinearLayout layout = new LinearLayout(this);		
			
		webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new ActivityWebViewClient(this));
		webView.setWebChromeClient(new ActivityWebChromeClient(this));	
	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		
		// No cache and a cleared cache make the asset page load fresh each time the activity is
		// created.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);
		
    	// The bridge is registered before loadUrl so that the page can call AB.doCommand as soon
    	// as it loads.
    	webView.addJavascriptInterface(this, "AB");
    	webView.loadUrl(startUrl);
			
		webView.setLayoutParams(matchParent);
		// The view stays invisible and the spinner stays up until
		// ActivityWebViewClient.onPageFinished reveals the page.
		webView.setVisibility(View.INVISIBLE);
		webView.setBackgroundColor(Color.parseColor("#000000"));
			
		layout.setPadding(0, 0, 0, 0);
		layout.addView(webView);
			
		container.addView(layout);
					
		addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		showProgress();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the subclass takes the back key, super is skipped, so the default back handling
			// never runs; otherwise the key goes to Activity.
			if (shouldHandleBack()) {
				hideProgress();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	static final class ActivityWebChromeClient extends WebChromeClient {

		final WebViewActivity activity;

		private ActivityWebChromeClient(WebViewActivity activity) {
			this.activity = activity;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onConsoleMessage(android.webkit.ConsoleMessage)
		 */
		@Override
		public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d("[DalreTro]", "WEBVIEW_ACTIVITY Console: " + consoleMessage.message());
			// Returning true marks the console message as handled after it is copied to the log.
			return true;
		}
	}
	
	static final class ActivityWebViewClient extends WebViewClient {

		final WebViewActivity activity;
		
		private ActivityWebViewClient(WebViewActivity activity) {
			this.activity = activity;
		}
		
		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Navigations to "ab:" URLs, checked case-insensitively, are cancelled and not loaded,
			// and are not passed to handleCommand here. All other URLs load in the WebView.
			if (url.toLowerCase().startsWith("ab:")) {
				return true;
			}
			return false;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
		 * java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This clears the spinner shown in onCreate and makes the page visible. It also runs
			// after the fallback page loaded by onReceivedError.
			activity.hideProgress();
			activity.webView.setVisibility(View.VISIBLE);
		}
		
		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("[DalreTro]", "WEBVIEW_ACTIVITYReceived error" + errorCode + " for url:" + failingUrl);
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("Network Problem");
			// The alert cannot be dismissed by touching outside it; its Ok button only closes it.
			builder.setMessage("Can't not access the network, please try again")
					.setCancelable(false)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.create().show();
			
			// Each cleanup step has its own try so that one failing step still lets the fallback
			// page load.
			try {
				view.stopLoading();
		    } catch (Exception e) {
				Log.e("[DalreTro]", "WEBVIEW_ACTIVITY Could not stop loading: " + e.getMessage());
		    }
		    
			try {
		        view.clearView();
		    } catch (Exception e) {
				Log.e("[DalreTro]", "WEBVIEW_ACTIVITY Could not clear WebView: " + e.getMessage());
		    }
			
			// The markup is percent-encoded because loadData treats characters such as '#' in raw
			// data specially.
			String html = Uri.encode("<html><body style='background-image: -webkit-gradient(radial, center center, 0, center center, 501, color-stop(0, #FFFFFF), color-stop(1, #00A3EF));'></body></html>");
			
			view.loadData(html, "text/html", "UTF-8");
		}
	}
}
