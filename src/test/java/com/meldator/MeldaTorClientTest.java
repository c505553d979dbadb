package com.meldator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.meldator.core.Feature;
import com.meldator.core.FeatureListListener;
import com.meldator.core.MeldaTorCore;
import com.meldator.core.RedeemCodeListener;
import com.meldator.internal.Session;
import com.meldator.internal.SessionStore;
import com.meldator.internal.SignInListener;
import com.meldator.internal.WebViewDialog;
import com.meldator.server.MeldaTorServer;

import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeldaTorClientTest {
	private Activity activity;
	private String heard; // what the last listener was told

	@Before
	public void setUp() throws Exception {
		// startOnce reuses the server the first test started; initialize runs before every test
		// and loads any saved session.
		MeldaTorServer.startOnce("stubs/server/data.txt");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MeldaTorClient.initialize(activity.getApplicationContext(), "demo-key", "demo-secret");
	}

	// also the DalreTro tests' wait for the server's answers
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 polls of 10 ms, about ten seconds, idling the main looper each time so
		// results posted there run; the final assert fails the test if the condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// the page sends a command through the interface the dialog registers
	private static void send(WebViewDialog dialog, String command) {
		((WebViewDialog) shadowOf(dialog.webView).getJavascriptInterface("AB")).doCommand("ab://" + command);
	}

	private static String page(WebViewDialog dialog) {
		// Results reach the page as loaded URLs, plain pages or javascript: calls, so the last
		// loaded URL is what the tests match.
		return shadowOf(dialog.webView).getLastLoadedUrl();
	}

	private static WebViewDialog latest() {
		// A sign-in started from the redeem dialog opens a newer dialog, and this returns that
		// one.
		return (WebViewDialog) ShadowDialog.getLatestDialog();
	}

	private WebViewDialog redeemDialog() {
		// All three outcomes write to heard: the feature id on success, the message otherwise.
		MeldaTorClient.getInstance().showRedeemCode(activity, new RedeemCodeListener() {
			public void onRedeemCodeSucceed(Feature feature) {
				heard = feature.getId();
			}

			public void onRedeemCodeFail(String message) {
				heard = message;
			}

			public void onRedeemCodeError(String message) {
				heard = message;
			}
		});
		return latest();
	}

	private WebViewDialog signInDialog() {
		// Cleared so await waits for this dialog's outcome and not an earlier one.
		heard = null;
		MeldaTorClient.getInstance().showSignIn(activity, new SignInListener() {
			public void onSigInSucceed() {
				heard = "signed in";
			}

			public void onSigInFail(String message) {
				heard = message;
			}

			public void onSignInError(String message) {
				heard = message;
			}
		});
		return latest();
	}

	private void signIn() throws Exception {
		send(signInDialog(), "facebook");
		await(() -> "signed in".equals(heard));
	}

	private void restoreSession(String providerToken) {
		// Saves a session as if from an earlier run and initializes again so the client loads it;
		// the token decides how the server answers for it.
		Session session = new Session();
		session.setAuthProvider("facebook");
		session.setAuthProviderToken(providerToken);
		SessionStore.save(session, activity.getApplicationContext());
		MeldaTorClient.initialize(activity.getApplicationContext(), "demo-key", "demo-secret");
	}

	private String features() throws Exception {
		heard = null;
		// heard gets the unlocked ids as a bracketed list such as "[gold_twins]", or the error
		// message.
		MeldaTorCore.getInstance().getUnlockedFeatures(new FeatureListListener() {
			public void onFeatureListReceived(Map<String, Feature> features) {
				heard = features.keySet().toString();
			}

			public void onFeatureListError(String message) {
				heard = message;
			}
		});
		await(() -> heard != null);
		return heard;
	}

	@Test
	public void initializeRestoresTheSavedSession() {
		// false before any session is saved, since each Robolectric test starts with empty
		// preferences.
		assertFalse(MeldaTorCore.getInstance().isSignedIn());
		restoreSession("fb saved&user");
		assertTrue(MeldaTorCore.getInstance().isSignedIn());
	}

	@Test
	public void redeemChecksTheCodeSignsInAndUnlocksOnce() throws Exception {
		WebViewDialog dialog = redeemDialog();
		// The malformed code is refused at once without the server; the valid one asks for a
		// sign-in, which runs in the newer dialog, and then unlocks the feature. The upper-case
		// form of the used code is then reported as already used, so codes match regardless of
		// case.
		send(dialog, "redeem?code=LEVELPACK");
		assertTrue(page(dialog).contains("Invalid code"));
		send(dialog, "redeem?code=levelpack001");
		send(latest(), "facebook");
		await(() -> "level_pack".equals(heard));
		assertTrue(page(dialog).contains("Level Pack unlocked"));
		assertTrue(MeldaTorCore.getInstance().isFeatureUnlocked("level_pack"));
		send(dialog, "redeem?code=LEVELPACK001");
		await(() -> page(dialog).contains("Code already used"));
	}

	@Test
	public void signInSucceedsThroughFacebookAndFailsOnDismissOrBack() throws Exception {
		signIn();
		assertTrue(MeldaTorCore.getInstance().isSignedIn());
		// Dismissing through the page and pressing Back both reach the fail listener, with
		// "dismissed" and "Sign in Canceled".
		send(signInDialog(), "dismiss");
		assertEquals("dismissed", heard);
		signInDialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Sign in Canceled", heard);
	}

	@Test
	public void emailCodeChecksTheAddress() throws Exception {
		WebViewDialog dialog = redeemDialog();
		// An address without a dot in its domain is refused in the page with no wait; the dotted
		// one has to go to the server.
		send(dialog, "emailCode?email=kid%40home");
		assertTrue(page(dialog).contains("Invalid email"));
		send(dialog, "emailCode?email=kid%40home.example");
		await(() -> page(dialog).contains("Level Pack successfully sent"));
	}

	@Test
	public void inviteSetsANewCodeOnlyWhenSignedIn() throws Exception {
		WebViewDialog dialog = redeemDialog();
		send(dialog, "invite");
		// Before sign-in invite only shows a toast; afterwards the page gets setCode with a new
		// 12-character upper-case code.
		assertEquals("invite requires Sign in", ShadowToast.getTextOfLatestToast());
		signIn();
		send(dialog, "invite");
		await(() -> page(dialog).matches("javascript:setCode\\('[A-Z0-9]{12}'\\);"));
	}

	@Test
	public void signOutAfterConfirmOrOnUnauthorized() throws Exception {
		signIn();
		WebViewDialog dialog = redeemDialog();
		send(dialog, "signout");
		// Confirming the alert signs out and closes the redeem dialog once the main looper has run
		// the posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MeldaTorCore.getInstance().isSignedIn());
		assertFalse(dialog.isShowing());

		// A token the server does not know: the feature request fails with "Authorization failed:"
		// and the client signs itself out.
		restoreSession("fb-unknown-user");
		assertEquals("Authorization failed:", features());
		assertFalse(MeldaTorCore.getInstance().isSignedIn());
	}

	@Test
	public void unlockedFeaturesAreFetchedAndSaved() throws Exception {
		restoreSession("fb saved&user"); // reserved characters in the GET's parameters
		assertFalse(MeldaTorCore.getInstance().isFeatureUnlocked("gold_twins"));
		// The fetch saves gold_twins, so isFeatureUnlocked turns true.
		assertEquals("[gold_twins]", features());
		assertTrue(MeldaTorCore.getInstance().isFeatureUnlocked("gold_twins"));
	}

	@Test
	public void requestsWithAWrongSecretAreRefused() throws Exception {
		// Same key with another secret: the server refuses every request signed with it as Bad
		// api_sig.
		MeldaTorClient.initialize(activity.getApplicationContext(), "demo-key", "wrong-secret");
		WebViewDialog dialog = redeemDialog();
		send(dialog, "emailCode?email=kid%40home.example");
		await(() -> page(dialog).contains("Bad api_sig"));
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		// The client takes its base URL from this system property; the old value is put back in
		// finally.
		String url = System.getProperty("meldator.api.url");
		// Binds a free port and closes it at once, so the URL points at a port nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("meldator.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/");
		}
		try {
			WebViewDialog dialog = redeemDialog();
			send(dialog, "emailCode?email=kid%40home.example");
			await(() -> page(dialog).contains("Could not connect to server"));
		} finally {
			System.setProperty("meldator.api.url", url);
		}
	}
}
