/* Stand-in for the OUYA ODK purchase request: product identifier and, when encrypted, key, iv and blob. */
package tv.ouya.console.api;

public class Purchasable {
	private final String identifier;

	public Purchasable(String identifier) {
		this.identifier = identifier;
	}

	public Purchasable(String identifier, String encryptedKey, String iv, String blob) {
		// The key, iv and blob are dropped here, while the ODK request keeps them to send the
		// encrypted purchase to the store.
		this(identifier);
	}

	public String a() {
		return identifier;
	}
}
