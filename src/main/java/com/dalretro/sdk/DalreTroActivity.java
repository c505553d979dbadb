/*
 * Hosts the redeem, options and sign-in pages of a local HTML asset and turns the page's commands
 * into service calls. The page's commands reach RedeemCommandHandler by method name through the
 * base WebViewActivity. Redeeming or syncing first checks sign-in; when signed out, a SignInView
 * is stored and the sign-in page is shown, and a later login resumes the pending action. Results
 * go back to the page as progress, messages and page changes, and to the DalreTroListener kept by
 * DalreTroClient. Back-button navigation between pages is decided by shouldHandleBack.
 */
package com.dalretro.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.dalretro.sdk.internal.DalreTroService;
import com.dalretro.sdk.internal.PromoLoader;
import com.dalretro.sdk.internal.SignInView;
import com.dalretro.sdk.internal.WebViewActivity;

import java.util.Locale;
import java.util.Map;

/**
 * This class loads and runs the DalreTro WebView for building out 
 * feature interaction.
 */
public class DalreTroActivity extends WebViewActivity {
	
	/**
	 * Asset page loaded by WebViewActivity.onCreate; every page name below refers to a section of
	 * this one document.
	 */
	public static final String AB_DALRETRO_VIEW_PATH = "file:///android_asset/dalretro/content/dalretro.html";
	
	/**
	 * Home page: it is the initial currentPage, the target after a redeem or sign-out, and back on
	 * it leaves the activity.
	 */
	public static final String AB_REDEEM_PAGE = "redeem";
	

	public static final String AB_OPTIONS_PAGE = "options";
	
	public static final String AB_SIGNIN_PAGE = "signin";
	
	/**
	 * Each public method taking a single Map is a command the page can call by name through
	 * WebViewActivity.handleCommand. syncFeaturesNow and redeemNow are not public and take no Map,
	 * so the page cannot reach them.
	 */
	public class RedeemCommandHandler {

		final DalreTroActivity activity;

		public RedeemCommandHandler(DalreTroActivity activity) {
			this.activity = activity;
		}
		
		public void dismiss(Map params) {
			Log.i("[DalreTro]", "Exiting DalreTro activity");
			activity.finish();
		}
		
		/**
		 * Ignores params and pushes the current sign-in state into the page through updateProfile.
		 */
		public void setSignOut(Map params) {
			if (DalreTroService.getInstance().isSignedIn()) {
				activity.updateProfile(true);
			} else {
				activity.updateProfile(false);
			}
		}
		
		public void syncFeatures(Map params) {
			Log.i("[DalreTro]", "Sync Features clicked");
			if (!DalreTroService.getInstance().isSignedIn()) {
				Log.d("[DalreTro]", "Syncing features");
				// When signed out, the sync is deferred: this SignInView resumes it through
				// syncFeaturesNow, either from a successful doLogin or from onSignedIn, which the
				// facebook command calls.
				activity.signInView = new SignInView() {
					
					
					@Override
					public void doLogin(String type) {
						DalreTroService.getInstance().signIn(type, activity, new DalreTroService.AuthListener() {
									
									@Override
									public void onLoginError() {
										// Only a failed login clears the spinner and reports an
										// error; a cancelled login leaves the page as it is.
										activity.hideProgress();
										activity.showMessage("Login could not be completed", "error");
									}

									@Override
									public void onLoginSuccess() {
										syncFeaturesNow();
									}
									
									@Override
									public void onCancel() { }
								});
					}
					
					@Override
					public void cancel() {
						activity.showPage(previousPage);
					}

					@Override
					public void onSignedIn() {
						syncFeaturesNow();
					}
				};
				activity.showPage("signin");
			} else {
				Log.d("[DalreTro]", "DALRETRO_ACTIVITY.syncfeatures() syncing features");
				syncFeaturesNow();
			}
		}
		
		/**
		 * Shows progress until the service reports back, then hands the synced map to the client's
		 * listener, if one was set by showDalreTro.
		 */
		final void syncFeaturesNow() {
			activity.showProgress();
			DalreTroService.getInstance().syncFeatures(new DalreTroService.SyncFeaturesCallback() {
				@Override
				public void onFeaturesSynced(Map features) {
					activity.hideProgress();
					DalreTroListener listener = DalreTroClient.getInstance().getDalreTroListener();
					if(listener != null) {
						listener.onFeaturesSynced(features);
					}
				}
			});
		}
		
		public void redeem(Map params) {
			Log.i("[DalreTro]", "Redeem code clicked");
			activity.redeemCode = (String) params.get("code");
			// Only codes of exactly 12 characters pass: "abcdefghijkl" is stored as
			// "ABCDEFGHIJKL", while an 11-character or missing code shows "Invalid code" and
			// starts no sign-in.
			if ((activity.redeemCode != null) && (activity.redeemCode.length() == 12)) {
				// The code is kept on the activity so that redeemNow, possibly run later from a
				// login callback, redeems this same code.
				activity.redeemCode = activity.redeemCode.toUpperCase(Locale.US);
				if (!DalreTroService.getInstance().isSignedIn()) {
					activity.signInView = new SignInView() {
						
						
						@Override
						public void doLogin(String type) {
							DalreTroService.getInstance().signIn(type, activity, new DalreTroService.AuthListener() {
										
										@Override
										public void onLoginError() {
											activity.hideProgress();
											activity.showMessage("Login could not be completed", "error");
										}

										@Override
										public void onLoginSuccess() {
											redeemNow();
										}
										
										@Override
										public void onCancel() { }
									});
						}
						
						@Override
						public void cancel() {
							activity.showPage(previousPage);
						}

						@Override
						public void onSignedIn() {
							redeemNow();
						}
					};
					activity.showPage("signin");
				} else {
					Log.d("[DalreTro]", "DALRETRO_ACTIVITY.redeem() + redeeming code");
					redeemNow();
				}
			} else {
				activity.showMessage("Invalid code", "error");
			}
		}
		
		final void redeemNow() {
			activity.showProgress();
			DalreTroService.getInstance().redeem(activity.redeemCode, new DalreTroService.RedeemFeatureCodeCallback() {
				@Override
				public void onFeatureRedeemed(Feature feature) {
					activity.hideProgress();
					// A null feature means the service did not accept the code, so the page shows
					// "Invalid code".
					if (feature != null) {
						Log.i("[DalreTro]", "Feature name is: " + feature.getName());
						Log.i("[DalreTro]", "Usage count is: " + feature.getUsageCount());
						Log.i("[DalreTro]", "Description is: " + feature.getDescription());
						Log.i("[DalreTro]", "ID is: " + feature.getId());
						Log.i("[DalreTro]", "MaxUsage is: " + feature.getMaxUsage());
						Log.i("[DalreTro]", "Earned is: " + feature.isEarned());
						if (feature.getFeatureType() == Feature.FeatureType.CONSUMABLE) {
							Log.i("[DalreTro]", "Consumable type");
						} else {
							Log.i("[DalreTro]", "Non-Consumable type: ");
						}
						DalreTroListener listener = DalreTroClient.getInstance().getDalreTroListener();
						if(listener != null) {
							listener.onFeatureUnlocked(feature);
						}
						// Ids containing "level" also show a success message: for an id of
						// "level_2" named "Two", the page shows "Level [Two] unlocked!". Every
						// accepted code then returns to the redeem page.
						if(feature.getId().indexOf("level") != -1) {
							activity.showMessage("Level [" + feature.getName() + "] unlocked!", "success");
						}
						activity.showPage("redeem");
					} else {
						activity.showMessage("Invalid code", "error");
					}
				}
			});
		}
		
		public void signout(Map params) {
			// The dialog cannot be dismissed by touching outside it; only Ok starts the sign-out,
			// which ends on the redeem page.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.webView.getContext());
			builder.setMessage("Sign out from DalreTro?")
					.setTitle("Sign out?")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							activity.showProgress();
							DalreTroService.getInstance().signOut(new DalreTroService.SignOutCallback() {
								@Override
								public void onSignOutSuccess() {
									activity.hideProgress();
									activity.showPage("redeem");
								}
							});
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}
		
		public void cancelSignIn(Map params) {
			Log.i("[DalreTro]", "Sign in cancelled");
			// signInView must already have been set by a redeem or syncFeatures command, as this
			// calls it without a null check.
			activity.signInView.cancel();
		}
		
		public void showPromos(Map params) {
			Log.i("[DalreTro]", "Show promotions clicked");
			DalreTroClient.getInstance().showPromos(activity);
		}
		
		public void facebook(Map params) {
			Log.i("[DalreTro]", "Signing in to Facebook");
			DalreTroService.getInstance().signIn("facebook", activity, new DalreTroService.AuthListener() {
				@Override
				public void onLoginError() {
					Log.i("[DalreTro]", "Facbook auth failed");
				}

				@Override
				public void onLoginSuccess() {
					// A successful login resumes whichever action the stored SignInView was
					// created for, redeeming or syncing.
					activity.signInView.onSignedIn();
				}

				@Override
				public void onCancel() {
					Log.i("[DalreTro]", "Facbook auth was cancelled");
				}
			});
		}
		
		public void showRedeem(Map params) {
			activity.showPage(DalreTroActivity.AB_REDEEM_PAGE);
		}
		
		public void showOptions(Map params) {
			activity.showPage(DalreTroActivity.AB_OPTIONS_PAGE);
		}
	}
	
	@Override
	protected final boolean shouldHandleBack() {
		// Returning false on the redeem page lets WebViewActivity.onKeyDown fall through to the
		// default Activity back handling.
		if (currentPage.equals(AB_REDEEM_PAGE)) {
			return false;
		}
		if (currentPage.equals(AB_OPTIONS_PAGE)) {
			// Options always goes back to redeem; any other page goes back to previousPage, and
			// showPage then reloads the chosen page.
			currentPage = AB_REDEEM_PAGE;
		} else {
			String tempPage = previousPage;
			previousPage = currentPage;
			currentPage = tempPage;
		}
		showPage(currentPage);
		return true;
	}

	public DalreTroActivity() {
		// These run in the constructor, before onCreate, because onCreate loads the start URL and
		// the page's commands need the target.
		setStartUrl(DalreTroActivity.AB_DALRETRO_VIEW_PATH);
		setCurrentPage(AB_REDEEM_PAGE);
		setCommandTarget(new RedeemCommandHandler(this));
		Log.i("[DalreTro]", "Launching DalreTro activity");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Shows the promotion popup, with no listener, every time the activity starts.
		PromoLoader promoLoader = new PromoLoader(this, null);
		promoLoader.show();
	}

	/**
	 * Package-private state the inner handler reads and writes: the pending sign-in continuation
	 * and the normalised code being redeemed.
	 */
	SignInView signInView;
	String redeemCode;
}
