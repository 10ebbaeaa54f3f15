// Stand-in for the Facebook SDK (a sign-in service that can't be had here): initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
