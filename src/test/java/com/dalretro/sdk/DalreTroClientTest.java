/*
 * Runs the DalreTro SDK end to end under Robolectric against the stub MeldaTor server, through the
 * activity's page commands and the promotion popup. Listener events collect in heard and page
 * calls in js, and the tests assert on those lists. Tests that use the activity call start first,
 * then send commands with cmd, which runs the queued UI work.
 */
package com.dalretro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.meldator.MeldaTorClientTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dalretro.util.Strings;
import com.meldator.internal.FeatureImpl;
import com.meldator.server.MeldaTorServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DalreTroClientTest {
	private Activity parent;
	private DalreTroActivity activity;
	private final List<String> js = new ArrayList<>(); // what the activity ran on its page
	private final List<String> heard = new ArrayList<>(); // what the listeners were told

	private final DalreTroListener listener = new DalreTroListener() {
		public void onFeatureUnlocked(Feature feature) {
			heard.add(feature.getId());
		}

		public void onFeaturesSynced(Map features) {
			heard.add(features == null ? "null" : new TreeSet<Object>(features.keySet()).toString());
		}
	};

	private final PromosListener promos = new PromosListener() {
		public void onPromosReceived() {
			heard.add("received");
		}

		public void onPromosDisplayed() {
			heard.add("displayed");
		}

		public void onPromosDismissed() {
			heard.add("dismissed");
		}

		public void onPromosClicked() {
			heard.add("clicked");
		}

		public void onPromosNotReceived() {
			heard.add("not received");
		}
	};

	@Before
	public void setUp() throws Exception {
		MeldaTorServer.startOnce("stubs/server/data.txt");
		parent = Robolectric.buildActivity(Activity.class).setup().get();
		// Makes the profile's device_guid read device-7.
		Settings.Secure.putString(parent.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		DalreTroClient.initialize(parent.getApplicationContext(), "demo-key", "demo-secret");
	}

	// shows the activity as a game would; its promotion pops up on start
	private void start() throws Exception {
		DalreTroClient.getInstance().showDalreTro(parent, listener);
		Intent intent = shadowOf(parent).getNextStartedActivity();
		assertEquals(DalreTroActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(DalreTroActivity.class, intent).setup().get();
		assertEquals(DalreTroActivity.AB_DALRETRO_VIEW_PATH, shadowOf(activity.webView).getLastLoadedUrl());
		// The activity shows the stub promotion on start; waiting for its title keeps that request
		// from finishing during the test.
		await(() -> "Spring levels".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Swaps the page for one that records each loadUrl instead of loading it, so js holds
		// every page change and message from here on.
		activity.webView = new WebView(activity) {
			public void loadUrl(String url) {
				js.add(url);
			}
		};
	}

	// a command as the page sends it
	private void cmd(String command) {
		activity.doCommand("ab://" + command);
		// doCommand posts to the main looper, so idling it runs the command before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String last() {
		// Null when nothing has run yet, so a comparison with an expected string fails instead of
		// throwing.
		return js.isEmpty() ? null : js.get(js.size() - 1);
	}

	private static String page(String name) {
		return "javascript:showPage('" + name + "');";
	}

	private static String message(String text, String severity) {
		return "javascript:showMessage('" + text + "', false, '" + severity + "', false);";
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls onKeyDown directly and returns its result; the tests expect false while a back press
	 * moves between pages.
	 */
	private boolean back() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * A sync while signed out leads to the sign-in page. The facebook command signs in, and the
	 * sync then finishes with an empty feature set, heard as "[]".
	 */
	private void signIn() throws Exception {
		cmd("syncFeatures");
		assertEquals(page("signin"), last());
		cmd("facebook");
		await(() -> heard.contains("[]"));
	}

	/**
	 * Pages stack up as redeem, options and signin, and each back press returns one page; on the
	 * redeem page a full key press finishes the activity.
	 */
	@Test
	public void showDalreTroOpensTheRedeemPageAndBackMovesBetweenPages() throws Exception {
		start();
		cmd("showOptions");
		cmd("syncFeatures");
		assertEquals(page("signin"), last());
		assertFalse(back());
		assertEquals(page("options"), last());
		assertFalse(back());
		assertEquals(page("redeem"), last());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	/**
	 * An unknown code is refused before sign-in. A valid one asks for sign-in first and is then
	 * redeemed, with a success message followed by the redeem page. The same code in upper case is
	 * refused afterwards.
	 */
	@Test
	public void redeemChecksTheCodeSignsInAndUnlocksTheLevel() throws Exception {
		start();
		cmd("redeem?code=LEVELPACK");
		assertEquals(message("Invalid code", "error"), last());
		cmd("redeem?code=levelpack002");
		assertEquals(page("signin"), last());
		cmd("facebook");
		await(() -> heard.contains("level_pack"));
		assertEquals(Arrays.asList(message("Level [Level Pack] unlocked!", "success"), page("redeem")),
				js.subList(js.size() - 2, js.size()));
		assertTrue(DalreTroClient.getInstance().isFeatureUnlocked("level_pack"));
		cmd("redeem?code=LEVELPACK002");
		await(() -> message("Invalid code", "error").equals(last()));
	}

	@Test
	public void syncFeaturesSignsInThenReportsTheUsersFeatures() throws Exception {
		start();
		signIn();
		cmd("redeem?code=GOLDTWINS002");
		await(() -> heard.contains("gold_twins"));
		cmd("syncFeatures");
		// heard already holds "[]" from signIn and gold_twins, so the third entry is this sync's
		// result.
		await(() -> heard.size() == 3);
		assertEquals("[gold_twins]", heard.get(2));
	}

	/**
	 * cancelSignIn returns to the redeem page. Once signed in, the profile carries device-7 and a
	 * user- id in hex. After a confirmed sign-out, signed is false and username is the text null.
	 */
	@Test
	public void signInCancelSignOutAndProfile() throws Exception {
		start();
		cmd("syncFeatures");
		cmd("cancelSignIn");
		assertEquals(page("redeem"), last());
		signIn();
		cmd("setSignOut");
		assertTrue(last(), last().matches("javascript:setProfile\\(\\{'device_guid':'device-7','signed': 'true', 'username': 'user-[0-9a-f]+'\\}\\);"));
		cmd("signout");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(page("redeem"), last());
		cmd("setSignOut");
		assertEquals("javascript:setProfile({'device_guid':'device-7','signed': 'false', 'username': 'null'});", last());
	}

	/**
	 * Each popup reports received and displayed. Opening the first fires clicked and starts a view
	 * intent; closing the second fires dismissed. The page's showPromos opens the stored URL, and
	 * after a new initialize it is expected to open the vendor address.
	 */
	@Test
	public void promotionsPopUpAndOpenTheirPage() throws Exception {
		start();
		DalreTroClient.getInstance().showPromoPopup(parent, promos);
		await(() -> heard.contains("displayed"));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://promo.example/spring", shadowOf(parent).getNextStartedActivity().getDataString());
		DalreTroClient.getInstance().showPromoPopup(parent, promos);
		// The first popup gave three events, so five means the second has been received and
		// displayed.
		await(() -> heard.size() == 5);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[received, displayed, clicked, received, displayed, dismissed]", heard.toString());
		cmd("showPromos");
		assertEquals("https://promo.example/spring", shadowOf(activity).getNextStartedActivity().getDataString());

		DalreTroClient.initialize(parent.getApplicationContext(), "demo-key", "demo-secret");
		DalreTroClient.getInstance().showPromos(parent);
		assertEquals("http://vendor.example", shadowOf(parent).getNextStartedActivity().getDataString());
	}

	@Test
	public void featuresUnlockLocally() {
		// No activity is started; unlockFeature alone takes the feature from locked to unlocked.
		assertFalse(DalreTroClient.getInstance().isFeatureUnlocked("bonus_stage"));
		assertTrue(DalreTroClient.getInstance().unlockFeature("bonus_stage"));
		assertTrue(DalreTroClient.getInstance().isFeatureUnlocked("bonus_stage"));
	}

	@Test
	public void anUnreachableServerGivesNoFeaturesAndNoPromotion() throws Exception {
		start();
		signIn();
		String url = System.getProperty("meldator.api.url");
		// Port 0 gets a free port, and closing the socket leaves nothing listening there, so
		// requests to that URL are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("meldator.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/");
		}
		try {
			cmd("syncFeatures");
			DalreTroClient.getInstance().showPromoPopup(parent, promos);
			await(() -> heard.size() == 3);
			// The sync and the promotion race, so the events are compared as a sorted set: "[]"
			// from signIn, null from the failed sync and not received from the promotion.
			assertEquals("[[], not received, null]", new TreeSet<String>(heard).toString());
		} finally {
			// Restored so that later tests reach the stub server again.
			System.setProperty("meldator.api.url", url);
		}
	}

	@Test
	public void featureTypeAndCountsComeFromTheJsonWhereGiven() throws Exception {
		// Without type, max_usage, usage_count and earned, a feature defaults to non-consumable,
		// 1, 1 and true; when they are given, the JSON values are used.
		Feature plain = new FeatureImpl(new JSONObject("{'unique_id': 'a', 'name': 'A', 'description': ''}"));
		assertEquals(Feature.FeatureType.NON_CONSUMABLE, plain.getFeatureType());
		assertEquals("1 1 true", plain.getMaxUsage() + " " + plain.getUsageCount() + " " + plain.isEarned());
		Feature potion = new FeatureImpl(new JSONObject("{'unique_id': 'p', 'name': 'P', 'description': '',"
				+ " 'earned': false, 'type': 'consumable', 'max_usage': 5, 'usage_count': 2}"));
		assertEquals(Feature.FeatureType.CONSUMABLE, potion.getFeatureType());
		assertEquals("5 2 false", potion.getMaxUsage() + " " + potion.getUsageCount() + " " + potion.isEarned());
	}

	@Test
	public void escapeKeepsAValueInsideItsQuotes() {
		// Each apostrophe, double quote and backslash gains one backslash, and the newline and
		// carriage return are written as \n and \r.
		assertEquals("it\\'s \\\"x\\\" a\\\\b\\nc\\r", Strings.escape("it's \"x\" a\\b\nc\r"));
	}
}
