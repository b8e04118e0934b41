// Stand-in for android.support.v13.app.FragmentCompat (support-v13 is not served for the support library 28 build).
// Asks for runtime permissions from a framework fragment; the answer comes to its onRequestPermissionsResult.
package android.support.v13.app;

import android.app.Fragment;

public final class FragmentCompat {

    private FragmentCompat() {
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
