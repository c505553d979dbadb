/*
 * Billing provider for the OUYA console. The constructor loads an RSA public key from the raw key
 * resource, and startSetup reports success only if that worked. purchase wraps each request in
 * hybrid encryption and records a pending product in the static map under a random uuid. It then
 * hands the request with a PurchaseCallback to e.a(), and the callback later removes that entry by
 * the uuid it decrypts. syncPurchases does the same with a SyncCallback. Both callbacks report
 * through the listener, which must be set first.
 */
package com.pelnenex.billing.ouya;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.pelnenex.billing.BillingProvider;
import com.pelnenex.billing.PurchaseListener;
import com.pelnenex.billing.SetupListener;
import com.galravan.babyloniantwins.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.e;

public final class OuyaBilling implements BillingProvider
{
	/**
	 * Shared with PurchaseCallback, which removes entries; both sides lock on the map itself.
	 */
	static final Map<String, Product> pendingProducts = new HashMap<String, Product>();
	static public String logTag = "ACMEPLAY";

	private Activity activity;
	String productPrefix;
	PurchaseListener listener;
	PublicKey publicKey;

	public OuyaBilling( Activity activity, String devId, String prefix ) {
		this.activity = activity;
		productPrefix = prefix;
		e.a().a(activity, devId);
		try {
			// The resource holds an X.509 encoded key; if reading or parsing throws, publicKey
			// stays null and startSetup reports code 6.
			InputStream inStream = activity.getResources().openRawResource(R.raw.key);
			byte[] rv = new byte[inStream.available()];
			inStream.read(rv);
			inStream.close();
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(rv);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = keyFactory.generatePublic(publicKeySpec);
		}
		catch (Exception e){
			Log.e(logTag, "Unable to create encryption key", e);
		}
	}

	@Override
	public final void startSetup( SetupListener _listener ) {
		if( publicKey != null ) {
			_listener.onSetupFinished( new BillingResult( 0, "Ouya billing setup Success" ) );
		} else {
			_listener.onSetupFinished( new BillingResult( 6, "Ouya billing setup failed: No public key found" ) );
		}
	}

	@Override
	public final void setPurchaseListener( PurchaseListener _listener ) {
		listener = _listener;
	}

	@Override
	public final void purchase( String sku ) {
		Log.d(logTag, "Purchasing ouya product: " + sku);

		// Removes every occurrence of the prefix; with prefix "bt_", sku "bt_full" becomes "full".
		String identifier = sku.replace(productPrefix, "");
	    String _uuid = "";
		Purchasable purchasable = null;
		try {
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
			// 64 random bits as hex, up to 16 characters, used as the key of the pending product.
			_uuid = Long.toHexString(rand.nextLong());

			// Create the JSON object that describes the purchase request.
			JSONObject purchaseRequest = new JSONObject();
			purchaseRequest.put("uuid", _uuid);
			purchaseRequest.put("identifier", identifier);
			purchaseRequest.put("testing", "true");
			String purchaseRequestJson = purchaseRequest.toString();

			// Encrypt that string with 128-bit AES:
			byte[] keyBytes = new byte[16];
			// A fresh 16-byte AES key and IV are made per request; only the RSA-encrypted key, the
			// IV and the ciphertext leave this method.
			rand.nextBytes(keyBytes);
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

			byte[] ivBytes = new byte[16];
			rand.nextBytes(ivBytes);
			IvParameterSpec iv = new IvParameterSpec(ivBytes);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] payload = cipher.doFinal(purchaseRequestJson.getBytes("UTF-8"));

			// Encrypt the AES key from above with the public key provided by OUYA.
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] encryptedKey = cipher.doFinal(keyBytes);

			// This is the object the Purchase function is looking for.
			purchasable = new Purchasable(
				identifier,
				Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
				Base64.encodeToString(ivBytes, Base64.NO_WRAP),
				Base64.encodeToString(payload, Base64.NO_WRAP));
		}
		catch (GeneralSecurityException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}

		// Reached when any encryption or JSON step threw, leaving a purchasable built from the
		// identifier alone.
		if ( purchasable == null ) {
			purchasable = new Purchasable( identifier );
		}

		synchronized (pendingProducts) {
			pendingProducts.put(_uuid, new Product( identifier, "", 0, 0.0, "" ) );
		}

		Log.d(logTag, "Requesting ouya purchase: " + purchasable.a());
		e.a().a(purchasable,new PurchaseCallback( this, sku ) );
	}

	@Override
	public final boolean isSupported() {
		return e.a().c();
	}

	@Override
	public final boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
		// Always false: this provider never consumes activity results.
		return false;
	}

	@Override
	public final void shutdown() {
		e.a().b();
	}

	@Override
	public final void syncPurchases() {
		// Without a listener no sync is started, since SyncCallback reports only through it.
		if( listener != null ) {
			Log.d(logTag, "Syncing Ouya purchases");
			SyncCallback sync = new SyncCallback( this );
			e.a().a( sync );
		}
	}
}
