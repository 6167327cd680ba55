// Stand-in for the Firebase analytics entry point, which can't be had here. The game screens only
// get an instance and keep it; nothing is recorded or sent.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
