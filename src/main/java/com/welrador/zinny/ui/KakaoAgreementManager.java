/*
 * Shows a full-screen web agreement page for a login provider and blocks the calling thread until
 * the user accepts it or chooses to quit. showAgreement locks the screen to its current
 * orientation, opens KakaoAgreementDialog on the UI thread and waits on a MutexLock shared with
 * the dialog. The dialog fills that lock from one of two places: AgreementHandler, when the page
 * sends the "AgreementOk" call, or the ending popup's OK button. On success the accepted terms are
 * saved through AgreementManager; on the quit codes the app is terminated, and the original
 * orientation is restored in every case.
 */
package com.welrador.zinny.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.DisplayUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.util.StringUtil;
import com.welrador.zinny.util.json.JSONValue;
import com.welrador.zinny.web.WebViewContainer;
import com.welrador.zinny.web.protocol.WebAppProtocolHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KakaoAgreementManager {
	private static final String TAG = "KakaoAgreementManager";

	public static final String TYPE_NEW = "new";
	public static final String TYPE_UPDATE = "update";
	public static final String TYPE_CONNECT = "connect";

	private static final String KEY_AGREEMENT_URL = "agreementUrl";

	/**
	 * Set from the "plusFriendId" query values of the last "AgreementOk" call, and stays null
	 * until that call arrives.
	 */
	private static List<String> plusFriendIds;

	public static List<String> getPlusFriendIds() {
		return plusFriendIds;
	}

	public static NZResult<Void> showAgreement(final Activity activity, final String idpCode,
			final String type) {
		NZLog.i(TAG, "showAgreement: " + idpCode + " : " + type);

		// This provider skips the page entirely: stored agreement preferences are cleared and
		// success is returned without showing any dialog.
		if ("kakao2".equalsIgnoreCase(idpCode)) {
			AgreementManager.clearPreference();

			return NZResult.getSuccessResult();
		}

		InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
		// The same publisher key is read again in initWebView to build the page URL, so both must
		// stay in step.
		String agreementUrl = (String) infodesk.getPublisherData().get(KEY_AGREEMENT_URL);

		if (TextUtils.isEmpty(agreementUrl)) {
			return NZResult.getResult(3000, "agreement url is not registered in infodesk");
		}

		NZResult<Void> result = null;

		// Saved before the try so the finally block can restore it even when showing or waiting
		// fails.
		int appScreenOrientation = activity.getRequestedOrientation();
		try {
			NZLog.d(TAG, "appScreenOrientation: " + appScreenOrientation);

			// Read on the calling thread before posting, so the lock below fixes the screen to
			// whichever side it is on now, e.g. a portrait screen becomes SENSOR_PORTRAIT and can
			// flip upside down but not turn sideways.
			final boolean screenPortrait = DisplayUtil.isScreenPortrait(activity);

			final MutexLock<NZResult<String>> agreementLock = MutexLock.createLock();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (screenPortrait) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}

					KakaoAgreementDialog dialog = new KakaoAgreementDialog(activity, idpCode, type,
							agreementLock);

					dialog.show();
				}
			});

			// The caller must not be on the UI thread, since it waits here while the dialog and
			// its buttons run there; only AgreementHandler or the ending popup's OK button fill
			// and release this lock.
			agreementLock.lock();

			NZResult<String> agreementResult = agreementLock.getContent();

			if (agreementResult.isSuccess()) {
				// The content is the JSON text built by AgreementHandler from the page's query
				// parameters.
				String agreementsStr = agreementResult.getContent();
				
				AgreementManager.setAgreements(agreementsStr);
				
				result = NZResult.getSuccessResult();
			} else {
				// 9900 is the code the ending popup's OK button stores, so confirming "quit"
				// closes the app as well as failing this call.
				if (agreementResult.getCode() == 9900) {
					AppUtil.terminateApp(activity);
				} else if (agreementResult.getCode() == 9001) {
					AppUtil.terminateApp(activity);
				}

				// The failure code is passed on to the caller even when the app is being
				// terminated.
				result = NZResult.getResult(agreementResult);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			activity.setRequestedOrientation(appScreenOrientation);
		}

		return result;
	}

	/**
	 * Full-screen dialog holding the agreement web page; it never produces a result itself except
	 * through the ending popup and AgreementHandler.
	 */
	public static class KakaoAgreementDialog extends Dialog {
		private final Activity activity;
		private final String idpCode;
		private final String type;
		private final MutexLock<NZResult<String>> agreementLock;
		
		private TextView titleView;
		private View backView;
		private View mainView;
		private WebView webView;

		private KakaoAgreementDialog(Activity activity, String idpCode, String type,
				MutexLock<NZResult<String>> agreementLock) {
			// set style with null title bar.
			super(activity,  android.R.style.Theme_NoTitleBar_Fullscreen);
			
			this.activity = activity;
			this.idpCode = idpCode;
			this.type = type;
			this.agreementLock = agreementLock;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			mainView = ResourceUtil.getLayout(activity, R.layout.zinny_sdk_agreement_kakao);

			setContentView(mainView);
			
			webView = (WebView) mainView.findViewById(R.id.zinny_sdk_agreement_kakao_webview);

			// Only the release of the back key is consumed; every other key and the key-down event
			// return false, so the dialog's default handling still sees them.
			setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = true;

					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						// Back walks the page history first; only on the first page does it ask
						// whether to quit, so the dialog cannot be closed by back without a
						// result.
						if (webView != null && webView.canGoBack()) {
							webView.goBack();
						} else {
							showEndingPopup();
						}
					} else {
						handled = false;
					}

					return handled;
				}
			});

			initTopbar();

			initWebView();
		}

		private void initTopbar() {
			titleView = (TextView) mainView.findViewById(R.id.zinny_sdk_agreement_kakao_topbar_title);
			
			backView = mainView.findViewById(R.id.zzinny_sdk_agreement_kakao_topbar_back);
			// Unlike the hardware back key, this button never opens the ending popup: on the first
			// page it just hides itself.
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						backView.setVisibility(View.INVISIBLE);
					}
				}
			});
    	}

		private void initWebView() {
			new WebViewContainerImpl(activity, webView);
			new AgreementHandler();
			
			InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
			
			String agreementUrl = (String) infodesk.getPublisherData().get(KEY_AGREEMENT_URL);
			
			// Cookies are set up for the agreement URL before the first load so the page request
			// carries them.
			WebViewContainer.initCookies(getContext(), agreementUrl);

			// A LinkedHashMap keeps the query order fixed as idpCode then type.
			Map<String, Object> param = new LinkedHashMap<String, Object>();
			param.put("idpCode", idpCode);
			param.put("type", type);
			
			String url = StringUtil.makeRequestUrl(agreementUrl, param);
			
			NZLog.i(TAG, "agreement url: " + url);
			
			webView.loadUrl(url);
		}
		
		private void showEndingPopup() {
			AlertDialog.Builder builder = DialogManager
					.createAlertDialogBuilder(activity);

			String message = ResourceUtil.getString(activity,
					R.string.zinny_sdk_app_finish);
			builder.setMessage(message);

			String posButtonName = ResourceUtil.getString(activity,
					R.string.zinny_sdk_common_button_ok);
			// OK stores code 9900, wakes the thread waiting in showAgreement and closes the
			// agreement dialog too; Cancel only closes this popup and leaves the agreement page
			// open.
			builder.setPositiveButton(posButtonName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					NZResult<String> result = NZResult.getResult(9900);
					agreementLock.setContent(result);
					
					agreementLock.unlock();

					dismiss();
				}
			});

			String negButtonName = ResourceUtil.getString(activity,
					R.string.zinny_sdk_common_button_cancel);
			builder.setNegativeButton(negButtonName,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// Cancelling the popup by back or outside touch behaves like Cancel: no result is
			// stored and the wait continues.
			builder.setCancelable(true);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog dialog = builder.create();
					
					dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
					dialog.show();
				}
			});
		}

		//////////////////
		// inner classes

		private class WebViewContainerImpl extends WebViewContainer {
			public WebViewContainerImpl(Activity activity, WebView webView) {
				super(activity, webView);
			}

			@Override
			protected void onReceivedTitle(WebView view, String title) {
				// Only fills an empty title, so an early title never overwrites one already shown;
				// onPageFinished sets the final title.
				if (titleView != null && TextUtils.isEmpty(titleView.getText())) {
					titleView.setText(view.getTitle());
				}
			}
			
			@Override
			protected void onPageFinished(WebView view, String url) {
				if (backView != null) {
					// The top-bar back button is shown only while the page has history to go back
					// to.
					if (view.canGoBack()) {
						backView.setVisibility(View.VISIBLE);
					} else {
						backView.setVisibility(View.INVISIBLE);
					}
				}
				
				if (titleView != null) {
					titleView.setText(view.getTitle());
				}
			}
		}

		/**
		 * handles the "AgreementOk" call from the agreement page.
		 *
		 */
		public final class AgreementHandler extends WebAppProtocolHandler {
			private static final String PLUS_FRIEND_ID_NAME = "plusFriendId";

			/**
			 * initialize protocol specification.
			 *
			 */
			protected AgreementHandler() {
				super("AgreementOk");
			}

			@SuppressLint("NewApi")
			@Override
			protected String handleInternal(WebView webView, Uri uri) {
				NZLog.i(TAG, "AgreementHandler.handleInternal: " + uri);
				
				// kakao plus friend id
				KakaoAgreementManager.plusFriendIds = uri
						.getQueryParameters(PLUS_FRIEND_ID_NAME);
				
				Map<String, String> agreements = new LinkedHashMap<String, String>();
				// "version" is put first; a query parameter with the same name would replace it in
				// the loop below.
				agreements.put("version", AgreementManager.getTermsVersion());

				// On API 11 and later every parameter except plusFriendId is copied, e.g.
				// "?E001=Y&N002=N&plusFriendId=a" gives {version, E001=Y, N002=N}; older devices
				// copy only these five fixed keys, storing null for any that are missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Set<String> nameSet = uri.getQueryParameterNames();
					
					for (String name : nameSet) {
						if (!PLUS_FRIEND_ID_NAME.equalsIgnoreCase(name)) {
							agreements.put(name, uri.getQueryParameter(name));
						}
					}
				} else {
					agreements.put("E001", uri.getQueryParameter("E001"));
					agreements.put("E002", uri.getQueryParameter("E002"));
					agreements.put("N002", uri.getQueryParameter("N002"));
					agreements.put("N003", uri.getQueryParameter("N003"));
					agreements.put("E003", uri.getQueryParameter("E003"));
				}

				AgreementManager.showPushToast(activity, agreements);
				
				String agreementsStr = JSONValue.toJSONString(agreements);
				
				NZResult<String> result = NZResult.getSuccessResult(agreementsStr);
				// Filling and releasing the lock here is what lets showAgreement return success
				// with this JSON text.
				agreementLock.setContent(result);
				agreementLock.unlock();
				
				KakaoAgreementDialog.this.dismiss();

				// Null is returned because the result is delivered through the lock rather than to
				// the page.
				return null;
			}
		}
	}
}
