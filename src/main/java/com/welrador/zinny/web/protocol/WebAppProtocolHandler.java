package com.welrador.zinny.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.welrador.zinny.NZLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the "zinny://{name}?..." calls of a web page. A handler registers itself under its
 * name when it is constructed; a newer one replaces the older.
 */
public abstract class WebAppProtocolHandler {
    private static final String TAG = "WebAppProtocolHandler";
    private static final Map<String, WebAppProtocolHandler> handlers = new ConcurrentHashMap<String, WebAppProtocolHandler>();

    protected WebAppProtocolHandler(String name) {
        handlers.put(name.toLowerCase(Locale.US), this);
    }

    /** The handler registered under the name (case ignored), or null. */
    public static WebAppProtocolHandler getHandler(String name) {
        return (name == null) ? null : handlers.get(name.toLowerCase(Locale.US));
    }

    /** Gives the script to run in the page, or null. */
    public String handle(WebView webView, Uri uri) {
        try {
            return handleInternal(webView, uri);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return null;
        }
    }

    protected abstract String handleInternal(WebView webView, Uri uri);
}
