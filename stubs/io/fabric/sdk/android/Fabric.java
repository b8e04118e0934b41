// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric), which starts the crash-reporting kits.
// The Fabric SDK is not served and its service can't be reached here: this stand-in only notes in the log which
// kits the app started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
