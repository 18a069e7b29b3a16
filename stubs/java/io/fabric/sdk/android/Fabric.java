// Stand-in for the Fabric crash-report set-up (the service is not rebuilt): does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Unlike Fabric, which starts the kits it is given, this stub ignores both arguments and does
     * nothing.
     */
    public static void with(Context context, Kit... kits) {
    }
}
