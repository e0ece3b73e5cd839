/*
 * Stand-in for the app's native Rust library, which cannot be had here: it only logs each page
 * message that reaches it, under the tag "Rust".
 */
package com.tallavia.hrt;

import android.util.Log;

public final class Rust {
    public static void ipc(String webViewId, String url, String message) {
        Log.i("Rust", "ipc " + webViewId + " " + url + " " + message);
    }
}
