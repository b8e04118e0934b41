// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), the crash-reporting service.
// The SDK is not served and the service can't be reached here: an exception handed to it is written to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
