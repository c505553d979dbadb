/* Stand-in for the OUYA ODK receipt: product identifier and price in cents. */
package tv.ouya.console.api;

public class Receipt {
	private final String identifier;
	private final int priceInCents;

	public Receipt(String identifier, int priceInCents) {
		this.identifier = identifier;
		this.priceInCents = priceInCents;
	}

	public String a() {
		return identifier;
	}

	public int b() {
		return priceInCents;
	}
}
