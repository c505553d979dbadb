/*
 * Receives the outcome of one OUYA purchase started by OuyaBilling.purchase and reports it to the
 * billing listener with the original sku. On success it decrypts the response envelope, and it
 * accepts the purchase only if the uuid inside matches a pending request. Cancel reports code 1,
 * and any failure reports code 6.
 */
package com.pelnenex.billing.ouya;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import tv.ouya.console.api.Product;
import tv.ouya.console.api.d;
import tv.ouya.console.api.h;

final class PurchaseCallback implements h {
	final OuyaBilling billing;
	/**
	 * The full sku, prefix included, echoed back in every result except cancel.
	 */
	final String request;

	PurchaseCallback( OuyaBilling _billing, String sku ) {
		billing = _billing;
		request = sku;
	}

	@Override
	public void a() { //onCancel()
		Log.d( OuyaBilling.logTag, "Purchase canceled");
		billing.listener.onPurchaseResult( new BillingResult ( 1, "Purchase Canceled" ), null, true);
	}

	@Override
	public void a( Object result ) { // onSuccess()
		String res = (String)result;
		try
		{
			d ouyaEncryptionHelper = new d();
			JSONObject json = new JSONObject( res );
            PublicKey _publicKey = billing.publicKey;

			// The response must carry the RSA-encrypted AES key, the IV and the AES ciphertext,
			// all as Base64.
			if (!json.has("key") || !json.has("iv") || !json.has("blob"))
			{
	             throw new RuntimeException("Invalid response from server");
			}

			// Decrypt the AES key using the RSA key provided by OUYA.
			byte[] encryptedKey =  Base64.decode(json.getString("key"), Base64.DEFAULT);
			Cipher keyCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			// Decrypts with the public key, so the server side encrypted this key with the
			// matching private key.
			keyCipher.init(Cipher.DECRYPT_MODE, _publicKey);
			byte[] keyBytes = keyCipher.doFinal(encryptedKey);

			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

			// Decrypt the response body using that AES key and the provided initialization vector.
			byte[] iv = Base64.decode(json.getString("iv"), Base64.DEFAULT);
			IvParameterSpec ivParams = new IvParameterSpec(iv);

			byte[] payload = Base64.decode(json.getString("blob"), Base64.DEFAULT);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
			byte[] decryptedPayload = cipher.doFinal(payload);
			String decryptedPayloadString = new String(decryptedPayload, "UTF-8");

			json = new JSONObject(decryptedPayloadString);

			String uuid = null;
			if (json.has("uuid"))
			{
				uuid = json.getString("uuid");
			}

			Product product = null;
			synchronized(OuyaBilling.pendingProducts) {
				// Removing the entry means a repeated response with the same uuid is not accepted
				// twice; a missing uuid looks up null and finds nothing.
				product = OuyaBilling.pendingProducts.remove(uuid);
			}

			if (product != null)
			{
				// The user has purchased the product.
				Log.d( OuyaBilling.logTag, "Congrats you bought: " + product.a());
				billing.listener.onPurchaseResult( new BillingResult ( 0, "Congrats you bought: " + product.a()), request, true);
			}
			else
			{
				Bundle bundle = Bundle.EMPTY;
				// The String literal selects the a(String) overload, so this reports code 6 with
				// that message rather than re-entering this method.
				a("No purchase outstanding for the given purchase request");
			}
		}
        catch( Exception e )
		{
			// Any decode, decrypt or JSON error lands here as code 6.
			Log.e( OuyaBilling.logTag, "Purchase failed.", e );
			billing.listener.onPurchaseResult( new BillingResult ( 6, "Purchase failed" ), request, true);
		}
	}

	@Override
	public void a( String msg ) { // onFailure
		Log.d( OuyaBilling.logTag, "Purchase Error: " + msg );
		billing.listener.onPurchaseResult( new BillingResult ( 6, msg ), request, true);
	}
}
