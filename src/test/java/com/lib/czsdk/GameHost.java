/*
 * Shared setup for the sign-in tests. start resets the SDK's static state, points ApiClient at a
 * sign-in server started on the first call, loads the engine and redirects System.out into
 * engineOutput. Every test must therefore call stop afterwards to restore the console. await,
 * latestPopup and find let tests drive the popup through the looper and find views by their
 * visible text.
 */
package com.lib.czsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.auth.LoginBanner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.DefaultAuthCallback;
import unnamed.DefaultAuthListener;

/**
 * Plays the game for the sign-in tests: an activity set up with the SDK, the sign-in server
 * stand-in on 127.0.0.1 and the engine's JNI stand-in, whose prints are kept in engineOutput.
 */
final class GameHost {
    private static String origin;
    private static final PrintStream console = System.out;
    static final ByteArrayOutputStream engineOutput = new ByteArrayOutputStream();

    private GameHost() {}

    static Activity start() throws Exception {
        // Later calls reuse the stored origin instead of starting another server, so the accounts
        // created by earlier tests stay on it.
        if (origin == null) origin = signin.SignInServer.start(0);
        System.setProperty("czsdk.apiOrigin", origin);
        engine.GameEngine.load();
        engineOutput.reset();
        // Autoflush makes each println reach engineOutput at once; the reset above drops what an
        // earlier test captured.
        System.setOut(new PrintStream(engineOutput, true));
        CzSdk.instance = null;
        BillingManager.instance = null;
        LoadingView.instance = null;
        // Reset so that the banner, theme and play-now setting do not carry over from an earlier
        // test.
        LoginBanner.lastShownTime = -1;
        CzSdk.setTheme(CzSdk.THEME_DEFAULT);
        CzSdk.setPlayNowVisible(false);
        return setUp(Robolectric.buildActivity(Activity.class).setup().get());
    }

    static Activity setUp(Activity activity) {
        CzSdk.setupWith(activity, "game", false, "", false, "", new DefaultAuthListener(), new DefaultAuthCallback());
        return activity;
    }

    static void stop() {
        System.setOut(console);
    }

    /** Idles the main looper until the condition holds, while OkHttp's thread answers. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds. The sleep lets OkHttp's thread answer, and
        // the idle runs whatever it posted.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static PopupWindow latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The first view under root whose text or hint is the given one. */
    static TextView find(View root, String text) {
        if (root instanceof TextView) {
            TextView view = (TextView) root;
            // A view with no hint compares against the string null, produced by String.valueOf.
            if (text.contentEquals(view.getText()) || text.contentEquals(String.valueOf(view.getHint()))) return view;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search goes depth first with children in index order, so the first match in
                // that order wins.
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
