/* Stand-in for the OUYA ODK product. */
package tv.ouya.console.api;

public class Product {
	private final String identifier;

	public Product(String identifier, String name, int priceInCents, double localPrice, String currency) {
		// Name, prices and currency are dropped here, while the ODK product keeps them for its
		// getters.
		this.identifier = identifier;
	}

	public String a() {
		return identifier;
	}
}
