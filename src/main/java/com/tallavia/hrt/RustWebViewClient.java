/*
 * Records each page's URL as its load starts, so that a message from the page can be tagged with
 * the page that sent it.
 */
package com.tallavia.hrt;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Follows the page that its WebView loads. */
public class RustWebViewClient extends WebViewClient {
    /** Set on the UI thread as each page starts, read by Ipc on a background thread. */
    public volatile String currentUrl;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
    }
}
