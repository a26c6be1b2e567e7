/*
 * Wires a WebView so page loads and title changes reach methods that subclasses override, and
 * routes links with the zinny scheme to the WebAppProtocolHandler registered under the url's host,
 * running any script it returns back in the page. A static helper seeds the cookie store with the
 * app id and, once known, the player id for a url.
 */
package com.welrador.zinny.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.web.protocol.WebAppProtocolHandler;

/**
 * Sets itself as the WebView's clients: page events go to the overridable methods, and a url with
 * the "zinny" scheme goes to the WebAppProtocolHandler registered under its host.
 */
public class WebViewContainer {
    private static final String TAG = "WebViewContainer";
    private static final String SCHEME = "zinny";

    public WebViewContainer(Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True tells the WebView not to load the url itself; false lets it load normally.
                return handleUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewContainer.this.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebViewContainer.this.onReceivedTitle(view, title);
            }
        });
    }

    /** Lets the page keep cookies and gives it the app id (and player id once logged in). */
    public static void initCookies(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        NZConfiguration configuration = CoreManager.getInstance().getConfiguration();
        // The playerId cookie below is added only once a player id exists, so before login the
        // page sees at most appId; e.g. an app id of 42 gives the cookie appId=42.
        if (configuration != null) {
            cookieManager.setCookie(url, "appId=" + configuration.getAppId());
        }
        String playerId = CoreManager.getInstance().getPlayerId();
        if (playerId != null) {
            cookieManager.setCookie(url, "playerId=" + playerId);
        }
    }

    protected void onReceivedTitle(WebView view, String title) {
    }

    protected void onPageFinished(WebView view, String url) {
    }

    private boolean handleUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return false;
        }

        WebAppProtocolHandler handler = WebAppProtocolHandler.getHandler(uri.getHost());
        if (handler == null) {
            NZLog.w(TAG, "no handler: " + url);
            // An unknown host is still consumed: returning true stops the WebView from loading the
            // custom url.
            return true;
        }

        String script = handler.handle(view, uri);
        // Null or empty means the handler has nothing for the page; otherwise the script runs with
        // its result ignored.
        if (!TextUtils.isEmpty(script)) {
            view.evaluateJavascript(script, null);
        }
        return true;
    }
}
