// Stand-in for AddApptr's AATKit ad SDK, which is not served.
package com.intentsoftware.addapptr;

import android.app.Application;

public class AATKitConfiguration {

    final Application application;
    AATKit.Delegate delegate;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setUseDebugShake(boolean useDebugShake) {
    }
}
