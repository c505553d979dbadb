/* Stand-in for the OUYA ODK encryption helper: reads the receipts of a decrypted response. */
package tv.ouya.console.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d {
	public static List<Receipt> a(JSONArray purchases) throws JSONException {
		List<Receipt> receipts = new ArrayList<Receipt>();
		for (int i = 0; i < purchases.length(); i++) {
			JSONObject purchase = purchases.getJSONObject(i);
			receipts.add(new Receipt(purchase.getString("identifier"), purchase.optInt("priceInCents")));
		}
		return receipts;
	}
}
