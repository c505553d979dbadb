/*
 * Receives the result of an OUYA purchase sync and reports each restored purchase to the billing
 * listener, passing false as the last argument. The success path decrypts the same key, iv and
 * blob envelope as PurchaseCallback, trimming each Base64 field first. It then passes the
 * "purchases" array to d.a, whose result is the receipt list.
 */
package com.pelnenex.billing.ouya;

import android.util.Base64;
import android.util.Log;

import java.security.PublicKey;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import tv.ouya.console.api.Receipt;
import tv.ouya.console.api.d;
import tv.ouya.console.api.h;

final class SyncCallback implements h {
	final OuyaBilling billing;

	SyncCallback( OuyaBilling _billing ) {
		billing = _billing;
	}

    @Override
    public final void a() { //onCancel()
		Log.d( OuyaBilling.logTag, "Sync canceled");
		// Cancel is code 1 with no sku.
		billing.listener.onPurchaseResult( new BillingResult ( 1, "Sync canceled" ), null, false);
    }

    @Override
    public final void a ( Object result ) {// onSuccess
		String res = (String)result;
		List<Receipt> products;

		d ouyaEncryptionHelper = new d();
		try
		{
			JSONObject json = new JSONObject( res );
            PublicKey _publicKey = billing.publicKey;

			if (!json.has("key") || !json.has("iv") || !json.has("blob"))
			{
                throw new RuntimeException("Invalid response from server");
			}

			// Decrypt the AES key using the RSA key provided by OUYA.
			byte[] encryptedKey =  Base64.decode(json.getString("key").trim(), Base64.DEFAULT);
			Cipher keyCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			keyCipher.init(Cipher.DECRYPT_MODE, _publicKey);
			byte[] keyBytes = keyCipher.doFinal(encryptedKey);

			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

			// Decrypt the response body using that AES key and the provided initialization vector.
			byte[] iv = Base64.decode(json.getString("iv").trim(), Base64.DEFAULT);
			IvParameterSpec ivParams = new IvParameterSpec(iv);

			byte[] payload = Base64.decode(json.getString("blob").trim(), Base64.DEFAULT);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
			byte[] decryptedPayload = cipher.doFinal(payload);
			String decryptedPayloadString = new String(decryptedPayload, "UTF-8");

			json = new JSONObject(decryptedPayloadString);
			products = d.a(json.getJSONArray("purchases"));
		}
		catch (Exception e)
		{
			// Any failure is rethrown unchecked to whoever invoked this method, so no result
			// reaches the listener on this path.
			throw new RuntimeException(e);
		}

		// Only reached when decoding completed, as the catch always rethrows; an empty list
		// reports nothing.
		for ( Receipt product : products ) {
			Log.d( OuyaBilling.logTag, "Purchase synced: " + billing.productPrefix + product.a() + " for " + product.b() );
			// Each reported sku is productPrefix followed by product.a(), with code 0.
			billing.listener.onPurchaseResult( new BillingResult ( 0, "Product " + billing.productPrefix + product.a() + "Synced"), billing.productPrefix + product.a(), false);
		}
    }

    @Override
    public final void a( String msg ) {
		Log.d( OuyaBilling.logTag, msg );
		// Code 6 with no sku; the message is appended directly after "Sync Error".
		billing.listener.onPurchaseResult( new BillingResult ( 6, "Sync Error" + msg ), null, false);
    }
}
