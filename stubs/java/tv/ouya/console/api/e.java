/*
 * Stand-in for the OUYA ODK store facade; there is no OUYA store here. It answers every
 * purchase unpaid and has no receipts to give.
 */
package tv.ouya.console.api;

import android.content.Context;

public class e {
	private static final e instance = new e();
	private boolean initialized;

	public static e a() {
		return instance;
	}

	// init with the developer id
	public void a(Context context, String developerId) {
		initialized = true;
	}

	// is initialized
	public boolean c() {
		return initialized;
	}

	// shutdown
	public void b() {
		initialized = false;
	}

	// request a purchase
	public void a(Purchasable purchasable, h listener) {
		listener.a("Purchase of " + purchasable.a() + " was not paid");
	}

	// request the receipts
	public void a(h listener) {
		listener.a("No receipts");
	}
}
