package com.whl.tiny.core;

import android.content.Context;

/** Stand-in for the Tiny host's module base class: the host sets the Android context it runs in. */
public abstract class TinyModule {
    private Context androidContext;

    public void setAndroidContext(Context androidContext) {
        this.androidContext = androidContext;
    }

    public Context getAndroidContext() {
        return androidContext;
    }
}
