// Stand-in for the Crashlytics crash-report kit (the service is not rebuilt).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
