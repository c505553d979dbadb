/* Stand-in for the OUYA controller: there is no OUYA console here. */
package tv.ouya.console.api;

import android.content.Context;

public class OuyaController {
	public static void init(Context context) {
	}
}
