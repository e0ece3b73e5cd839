/*
 * A WebView that keeps the fixed ID it was built with. IpcTest expects that ID in each message Ipc
 * forwards to Rust.
 */
package com.tallavia.hrt;

import android.content.Context;
import android.webkit.WebView;

/** The WebView that the Rust side creates, with the ID it gives it. */
public class RustWebView extends WebView {
    private final String webViewId;

    public RustWebView(Context context, String webViewId) {
        super(context);
        this.webViewId = webViewId;
    }

    public final String getWebViewId() {
        return webViewId;
    }
}
