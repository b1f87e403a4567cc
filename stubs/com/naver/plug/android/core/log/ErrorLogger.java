/*
 * Stand-in for the community SDK's ErrorLogger (com.naver.plug.android.core.log), which the
 * glink Kaleido bindings report their failures to: it logs them.
 */
package com.naver.plug.android.core.log;

import android.util.Log;

public class ErrorLogger {
    public static void log(Throwable throwable) {
        Log.e("ErrorLogger", throwable.toString(), throwable);
    }
}
