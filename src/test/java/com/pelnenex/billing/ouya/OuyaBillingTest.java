/*
 * Tests that OuyaBilling decrypts the store's purchase and sync answers and passes them on to the
 * engine. The test makes its own RSA key pair and sets the public half on the billing object. It
 * builds each answer as the store would: a random AES key and IV, the JSON body AES-CBC encrypted,
 * the key RSA-encrypted with the private half, all three Base64 in a JSON string. The callbacks
 * are fed these answers and the engine log is compared.
 */
package com.pelnenex.billing.ouya;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Base64;

import com.galravan.babyloniantwins.BabylonianTwinsActivity;
import com.galravan.babyloniantwins.Engine;
import com.galravan.babyloniantwins.StoreType;
import com.pelnenex.billing.PurchaseListener;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// OUYA purchases and syncs with a key pair of the test's own: the store's encrypted answers come as an Object
@RunWith( RobolectricTestRunner.class )
public class OuyaBillingTest
{
	static final String PREFIX = "com.galravan.babyloniantwins.";
	KeyPair pair;

	Object encrypted( JSONObject body ) throws Exception
	{
		// A new 16-byte key and IV for each answer, so AES-128.
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes( key );
		new SecureRandom().nextBytes( iv );
		Cipher aes = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
		aes.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( key, "AES" ), new IvParameterSpec( iv ) );
		Cipher rsa = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
		// Encrypted with the private key, so the billing side decrypts with publicKey.
		rsa.init( Cipher.ENCRYPT_MODE, pair.getPrivate() );
		// Base64 flag 0 is DEFAULT, which also wraps long lines.
		return new JSONObject().put( "key", Base64.encodeToString( rsa.doFinal( key ), 0 ) )
				.put( "iv", Base64.encodeToString( iv, 0 ) )
				.put( "blob", Base64.encodeToString( aes.doFinal( body.toString().getBytes( "UTF-8" ) ), 0 ) ).toString();
	}

	@Test
	public void purchaseAndSyncAnswersAreDecryptedAndReachTheEngine() throws Exception
	{
		// Set before the activity is built so it creates an OuyaBilling.
		ReflectionHelpers.setStaticField( BabylonianTwinsActivity.class, "storeType", StoreType.OUYA );
		Activity activity = Robolectric.buildActivity( BabylonianTwinsActivity.class ).setup().get();
		OuyaBilling billing = ReflectionHelpers.getField( activity, "billingHelper" );
		pair = KeyPairGenerator.getInstance( "RSA" ).generateKeyPair();
		billing.publicKey = pair.getPublic();
		// The activity's own purchase listener, so decrypted answers reach the engine log.
		billing.setPurchaseListener( (PurchaseListener) ReflectionHelpers.getField( activity, "purchaseListener" ) );
		long mark = Engine.mark();

		billing.purchase( PREFIX + "level2" );
		// purchase keeps a pending entry keyed by a uuid, and the answer must carry that uuid.
		String uuid = OuyaBilling.pendingProducts.keySet().iterator().next();
		// The same answer goes in twice. The log shows an empty _featurePurchased before the
		// callbacks, then the product id from the first, then an empty one from the repeat.
		new PurchaseCallback( billing, PREFIX + "level2" ).a( encrypted( new JSONObject().put( "uuid", uuid ) ) );
		new PurchaseCallback( billing, PREFIX + "level2" ).a( encrypted( new JSONObject().put( "uuid", uuid ) ) );
		// The identifier is short; the log shows it with PREFIX added.
		new SyncCallback( billing ).a( encrypted( new JSONObject().put( "purchases",
				new org.json.JSONArray().put( new JSONObject().put( "identifier", "level3" ) ) ) ) );
		assertEquals( "_featurePurchased(\"\")\n_featurePurchased(\"" + PREFIX + "level2\")\n_featurePurchased(\"\")\n"
				+ "_featureSynced(\"" + PREFIX + "level3\")\n", Engine.since( mark, activity ) );
	}
}
