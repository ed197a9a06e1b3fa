/*
 * Sets the SDK up when the activity is created, passing fixed game, AppsFlyer and OneSignal values
 * plus the default auth listener and callback, and then opens the login popup.
 */
package game;

import android.app.Activity;
import android.os.Bundle;

import com.lib.czsdk.CzSdk;

import unnamed.DefaultAuthCallback;
import unnamed.DefaultAuthListener;

/** A game's activity doing the host's part: it sets the SDK up and shows the login popup. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CzSdk.setupWith(this, "example-game", true, "example-appsflyer-key", true, "example-onesignal-app-id",
                new DefaultAuthListener(), new DefaultAuthCallback());
        CzSdk.presentLogin();
    }
}
