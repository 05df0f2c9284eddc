// Stand-in for Firebase Crashlytics: the real client needs the maker's Firebase project settings
// and a build id from its Gradle plugin, so this one logs each recorded throwable as a non-fatal
// report.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal report", throwable);
    }
}
