package com.tallavia.hrt;

import android.webkit.JavascriptInterface;

/** JavaScript interface that forwards messages posted by the page to the Rust side. */
public final class Ipc {
    public final RustWebView webView;
    public final RustWebViewClient webViewClient;

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        // This runs on a WebView background thread. Null messages are dropped, and currentUrl is
        // read on each call.
        if (message != null) Rust.ipc(webView.getWebViewId(), webViewClient.currentUrl, message);
    }
}
