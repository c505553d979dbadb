/* Stand-in for the OUYA ODK response listener: cancel, success, failure. */
package tv.ouya.console.api;

public interface h {
	void a();

	void a(Object result);

	void a(String message);
}
