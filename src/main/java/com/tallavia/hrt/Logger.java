/*
 * Joins the given path parts with "/" through TextUtils when at least one part is given.
 */
package com.tallavia.hrt;

import android.text.TextUtils;

public final class Logger {
    public static final class Companion {
        public static void joinPath(String... parts) {
            if (parts.length == 0) return;
            TextUtils.join("/", parts);
        }
    }
}
