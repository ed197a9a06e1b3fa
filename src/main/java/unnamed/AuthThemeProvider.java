/*
 * Supplies fixed style values and banner texts for the authentication theme, and presents the
 * login or register form as a focusable PopupWindow centred over a dimming backdrop. showAuthForm
 * attaches to the view tree of the activity held by CzSdk.instance rather than the activity passed
 * in, and does nothing at all when that instance or a ViewGroup root is missing. It gives the form
 * a reference to the popup, removes the backdrop when the popup is dismissed, and sends one funnel
 * event for each of the two providers, chosen by mode.
 */
package unnamed;

import app.auth.AuthPopup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lib.czsdk.CzAuthTheme;
import com.lib.czsdk.CzSdk;

/**
 * Theme for the authentication forms; also presents the login and register popups.
 */
public final class AuthThemeProvider implements CzAuthTheme {
    /**
     * Fixed theme values; the colour getters return packed int colours as literals.
     */
    public int bannerStyle()   { return BANNER_TOAST; }
    public int loadingStyle()  { return LOADING_RING; }
    public int cornerRadiusDp(){ return 20;          }
    public int surfaceColor()  { return 0xEB12181F;  }
    public int strokeColor()   { return 0x2EFFFFFF;  }
    public int accentColor()   { return 0xFF7CF29B;  }
    /**
     * Login and register differ only in the registerMode flag passed to showAuthForm.
     */
    public void presentLogin(Activity activity) {
        showAuthForm(activity, false);
    }
    public void presentRegister(Activity activity) {
        showAuthForm(activity, true);
    }
    public String bannerTitle() {
        return "Chào mừng trở lại";
    }
    public String bannerBody(String name) {
        // A null or empty name falls back to the default greeting word.
        String who = (name == null || name.isEmpty()) ? "Bạn" : name;
        return who + " ơi, hành trình tiếp tục!";
    }

    /**
     * Adds and shows views, so it has to be called on the UI thread.
     */
    public static void showAuthForm(final Activity act, boolean registerMode) {
        CzSdk instance = CzSdk.instance;
        // Attach to the SDK activity's content view, falling back to its decor view.
        ViewGroup root;
        if (instance != null) {
            View content = instance.activity.findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                root = (ViewGroup) content;
            } else {
                View decorView = instance.activity.getWindow().getDecorView();
                root = decorView instanceof ViewGroup ? (ViewGroup) decorView : null;
            }
        } else {
            root = null;
        }
        // Returning here skips the backdrop, the popup and the analytics events.
        if (root == null) return;

        // Creëer de backdrop view
        final int backdropColor = Color.argb(153, 11, 15, 20); // 0x99 alpha ≈ 60% opacity
        final View backdrop = new View(act);
        backdrop.setBackgroundColor(backdropColor);
        // The backdrop is added before the popup is shown, and MATCH_PARENT makes it cover the
        // whole root.
        root.addView(backdrop, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Maak het formulier
        final AuthPopup form = new AuthPopup(act, registerMode);

        // Bereken popupbreedte (max 460dp, margins 32dp weerszijden)
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        int maxW  = (int)(460 * dm.density);
        int maxHc = dm.widthPixels - (int)(64 * dm.density);
        // Example at density 2: maxW is 920; a 720px screen gives maxHc 592, so the width is 592,
        // while a 1600px screen gives 1472 and keeps 920; a non-positive maxHc also keeps maxW.
        int popW  = (maxW > maxHc && maxHc > 0) ? maxHc : maxW;

        // Maak de PopupWindow
        final PopupWindow pw = new PopupWindow(form.rootView, popW,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the popup are not set to dismiss it.
        pw.setOutsideTouchable(false);

        // The form's network callbacks use this reference to hide the loading view and dismiss the
        // popup.
        form.popupWindow = pw;

        // Toon centraal op het decor-root
        pw.showAtLocation(root, Gravity.CENTER, 0, 0);

        // Remove the backdrop once the popup is dismissed
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // The parent check makes removal a no-op if the backdrop has already been
                // detached.
                if (backdrop.getParent() != null) root.removeView(backdrop);
            }
        });

        // Analytics — funnel event
        if (registerMode) {
            CzSdk.pushEvent("ls_register_form_load_success", null, CzSdk.PROVIDER_FIREBASE);
            CzSdk.pushEvent("af_ls_register_form_load_success", null, CzSdk.PROVIDER_APPSFLYER);
        } else {
            CzSdk.pushEvent("login_screen_opened", null, CzSdk.PROVIDER_FIREBASE);
            CzSdk.pushEvent("af_login_screen_opened", null, CzSdk.PROVIDER_APPSFLYER);
        }
    }
}
