package com.blankj.utilcode;

import android.content.res.Resources;

/** Stand-in for the R class an app build generates for utilcodex's resources: its toast layout is the platform's. */
public final class R {
    public static final class layout {
        public static final int utils_toast_view =
                Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
    }
}
