/*
 * Runs GameActivity once under Robolectric and prints the popup it opens as an indented view tree.
 * The sign-in server and the game engine are started first, so the activity's requests and native
 * calls have somewhere to go. print then walks the popup's content view depth first, adding two
 * spaces of indent per level.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.auth.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts GameActivity under Robolectric with the sign-in server stand-in on 127.0.0.1 and the
 * engine's JNI stand-in loaded, then prints the popup it shows and the views that popup holds.
 * Run it with: mvn -B test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        // Set before the activity starts, so every ApiClient.post made during setup goes to the
        // origin that this server returns.
        System.setProperty("czsdk.apiOrigin", signin.SignInServer.start(0));
        engine.GameEngine.load();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs work posted to the main looper, so a popup shown through a post exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        boolean login = popup.getContentView().findViewById(ViewIds.loginButton) != null;
        System.out.println("GameActivity shows the " + (login ? "login" : "register") + " popup, holding:");
        print(popup.getContentView(), activity.getResources(), "  ");
    }

    private static void print(View view, Resources resources, String indent) {
        // Views without an id report View.NO_ID, which is negative, so no resource name is looked
        // up for them.
        String name = view.getId() > 0 ? " " + resources.getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String hidden = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + name + text + hidden);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), resources, indent + "  ");
            }
        }
    }
}
