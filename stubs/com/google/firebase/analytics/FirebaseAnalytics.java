// Stand-in for Firebase Analytics (not to be had here), reached by reflection: records each event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** Each event logged, as {name, params}. */
    public static final List<Object[]> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        // Unlike the library's single shared instance, each call gives a new object.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Object[] {name, params});
    }
}
