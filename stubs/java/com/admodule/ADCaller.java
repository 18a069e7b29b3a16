// Stand-in for the ad module's set-up (the ad service is not rebuilt): does nothing.
package com.admodule;

import android.content.Context;

public class ADCaller {
    private static final ADCaller instance = new ADCaller();

    public static ADCaller getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
