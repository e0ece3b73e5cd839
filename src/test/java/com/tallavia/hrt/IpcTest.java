/*
 * Wires a RustWebView, its client and an Ipc interface together. Checks that each message posted
 * from the page reaches the Rust log tagged with the view ID and with the URL loaded when it was
 * posted.
 */
package com.tallavia.hrt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IpcTest {
    @Test
    public void pageMessagesReachRustWithTheCurrentPage() {
        RustWebView webView = new RustWebView(RuntimeEnvironment.getApplication(), "main");
        RustWebViewClient client = new RustWebViewClient();
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        Ipc ipc = (Ipc) shadowOf(webView).getJavascriptInterface("ipc");

        webView.loadUrl("https://app.localhost/a");
        // Idling runs the load's page callbacks, so currentUrl is /a before the message is posted.
        shadowOf(Looper.getMainLooper()).idle();
        ipc.postMessage("{\"cmd\":\"one\"}");
        webView.loadUrl("https://app.localhost/b");
        shadowOf(Looper.getMainLooper()).idle();
        // A null message is dropped, so only two log lines are expected.
        ipc.postMessage(null);
        ipc.postMessage("two");
        assertEquals(List.of("ipc main https://app.localhost/a {\"cmd\":\"one\"}", "ipc main https://app.localhost/b two"),
                ShadowLog.getLogsForTag("Rust").stream().map(log -> log.msg).toList());
    }
}
