/*
 * Each show asks the server for promotions/current. On a valid answer it stores the url in the
 * service and opens a dialog with the title and image. The listener hears received, then
 * displayed, then clicked or dismissed from the buttons. Any failure reports not received instead.
 */
package com.dalretro.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.dalretro.sdk.PromosListener;
import com.meldator.core.MeldaTorCore;
import com.meldator.internal.restclient.RestClient;
import com.meldator.internal.restclient.RestRequest;
import com.meldator.internal.restclient.RestResponse;

import org.json.JSONObject;

/**
 * Fetches the current promotion from the server and shows it
 * as a popup on top of an activity.
 */
public class PromoLoader {

	private final Activity activity;
	
	private final PromosListener listener;

	/**
	 * @param activity - the Activity to show the popup on top of
	 * @param listener - to be notified of the popup's events, or null
	 */
	public PromoLoader(Activity activity, PromosListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	/**
	 * Fetches the current promotion and shows it when there is one.
	 */
	public void show() {
		RestRequest request = new RestRequest(RestRequest.RestMethod.GET, null, "promotions/current");
		MeldaTorCore.getInstance().createRestClient().asyncRequest(request, new RestClient.RequestCallback() {
			public void onSuccess(RestResponse response) {
				JSONObject promo = response.toJSONObject();
				try {
					// The url is stored before the popup is built, so the service keeps it even
					// when a missing title or image then sends the catch to report not received.
					DalreTroService.getInstance().promoUrl = promo.getString("url");
					if (listener != null) {
						listener.onPromosReceived();
					}
					// A missing key makes getString throw JSONException, which the catch below
					// handles.
					showPopup(promo.getString("title"), promo.getString("image"), promo.getString("url"));
				} catch (Exception e) {
					Log.e("[DalreTro]", "PROMO_LOADER Invalid promotion: " + e.getMessage());
					notReceived();
				}
			}

			public void onFailure(RestResponse response) {
				// A failure response clears the stored URL here, while an error leaves it as it
				// was.
				DalreTroService.getInstance().promoUrl = null;
				notReceived();
			}

			public void onError(String errorMessage) {
				Log.e("[DalreTro]", "PROMO_LOADER Error loading promotion: " + errorMessage);
				notReceived();
			}
		});
	}
	
	private void notReceived() {
		if (listener != null) {
			listener.onPromosNotReceived();
		}
	}
	
	private void showPopup(String title, String image, final String url) {
		// The image is loaded by URL into a WebView that becomes the dialog's view.
		WebView imageView = new WebView(activity);
		imageView.loadUrl(image);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the back key does not close the dialog and the listener hears from
		// the Open or Close button.
		builder.setTitle(title)
				.setView(imageView)
				.setCancelable(false)
				.setPositiveButton("Open", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (listener != null) {
							listener.onPromosClicked();
						}
						// The listener hears clicked before the view intent is started.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (listener != null) {
							listener.onPromosDismissed();
						}
					}
				});
		builder.create().show();
		// Displayed fires right after show, on the same thread.
		if (listener != null) {
			listener.onPromosDisplayed();
		}
	}
}
