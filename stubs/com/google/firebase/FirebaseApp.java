// Stand-in for Firebase's app start (not to be had here), reached by reflection: records the context
// it was started with.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    public static Context initializedWith;

    private FirebaseApp() {}

    public static FirebaseApp initializeApp(Context context) {
        initializedWith = context;
        return new FirebaseApp();
    }
}
