/*
 * Shows the login and register cards for the auth flow and supplies fixed colors, a corner radius,
 * style codes and Vietnamese banner copy. LoginBanner reads values of this shape through whichever
 * theme CzSdk.authTheme holds. The two present methods follow one sequence. They find a host
 * ViewGroup in the SDK's activity and add a dim overlay to it. They inflate the card layout into a
 * focusable PopupWindow, pass the popup and view to LoginView or RegisterView, and show it
 * centered. They remove the dim on dismiss and push two events. Without a CzSdk instance or a host
 * ViewGroup, nothing is shown.
 */
package app.auth;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lib.czsdk.CzAuthTheme;
import com.lib.czsdk.CzSdk;
import com.lib.czsdk.LoginView;
import com.lib.czsdk.RegisterView;

/**
 * The built-in default auth theme: default banner colors and copy, and a PopupWindow hosting the
 * SDK login/register card over a dimmed content view.
 */
public final class DefaultAuthTheme implements CzAuthTheme {

    @Override
    public int accentColor() {
        // Opaque ARGB; LoginBanner splits out its red, green and blue channels to rebuild a faint
        // tint with its own alpha.
        return 0xFFFFB60C;
    }

    @Override
    public String bannerBody(String username) {
        // The null check gives the greeting with an empty name, since concatenating a null String
        // would print the text null.
        return "Chào mừng " + (username == null ? "" : username) + " đã đăng nhập!";
    }

    @Override
    public int bannerStyle() {
        // Any style other than BANNER_TOAST makes LoginBanner use its badge layout.
        return BANNER_CLASSIC;
    }

    @Override
    public String bannerTitle() {
        return "Đăng nhập thành công";
    }

    @Override
    public int cornerRadiusDp() {
        // Read in dp; LoginBanner converts it to pixels, e.g. 14 dp at density 2.0 is 28 px.
        return 14;
    }

    @Override
    public int loadingStyle() {
        return LOADING_CLASSIC;
    }

    @Override
    public void presentLogin(Activity ownerActivity) {
        CzSdk sdk = CzSdk.instance;
        ViewGroup hostView = null;
        if (sdk != null) {
            // Attach the dim + popup to the SDK activity's content view, or its decor view.
            View content = sdk.activity.findViewById(android.R.id.content);
            hostView = content instanceof ViewGroup ? (ViewGroup) content : null;
            if (hostView == null && sdk.activity.getWindow().getDecorView() instanceof ViewGroup) {
                hostView = (ViewGroup) sdk.activity.getWindow().getDecorView();
            }
        }
        // hostView is still null when CzSdk.instance is null or when neither the content view nor
        // the decor view is a ViewGroup, and the method returns before adding the dim.
        if (hostView == null) return;
        // An effectively final copy, so the dismiss lambda can capture it; hostView is reassigned
        // above and can't be captured.
        ViewGroup parent = hostView;

        // Full-screen half-transparent black overlay behind the card.
        final View dimmed = new View(ownerActivity);
        // Alpha 127 of 255, about half opacity.
        dimmed.setBackgroundColor(Color.argb(127, 0, 0, 0));
        // The overlay is added to the host view before the popup is shown, so it sits beneath the
        // card rather than inside the popup.
        parent.addView(dimmed, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View content =
                LayoutInflater.from(ownerActivity)
                        .inflate(LayoutIds.loginLayout, null);
        // The last argument makes the popup focusable, so the card's fields can take touches and
        // keyboard input.
        PopupWindow popup =
                new PopupWindow(content, CzSdk.dialogWidth(654), CzSdk.dialogHeight(331), true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // removes square popup window background
        // The instance isn't stored here; it receives the popup, the inflated card and the
        // activity.
        new LoginView(popup, content, ownerActivity);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Remove the dim once the card is dismissed.
        popup.setOnDismissListener(() -> {
            // The parent check skips removal when the dim is already detached.
            if (dimmed.getParent() != null) parent.removeView(dimmed);
        });
        // Each opening is reported twice, once per provider constant, with no parameters.
        CzSdk.pushEvent("login_screen_opened", null, CzSdk.PROVIDER_FIREBASE);
        CzSdk.pushEvent("af_login_screen_opened", null, CzSdk.PROVIDER_APPSFLYER);
    }

    /**
     * Same sequence as presentLogin, but with the register layout, a 500 by 330 size passed to the
     * CzSdk dialog helpers, RegisterView, and register-form event names.
     */
    @Override
    public void presentRegister(Activity ownerActivity) {
        CzSdk sdk = CzSdk.instance;
        ViewGroup hostView = null;
        if (sdk != null) {
            // Content view of the SDK activity, or its decor view — see presentLogin.
            View content = sdk.activity.findViewById(android.R.id.content);
            hostView = content instanceof ViewGroup ? (ViewGroup) content : null;
            if (hostView == null && sdk.activity.getWindow().getDecorView() instanceof ViewGroup) {
                hostView = (ViewGroup) sdk.activity.getWindow().getDecorView();
            }
        }
        if (hostView == null) return;
        ViewGroup parent = hostView;

        final View dimmed = new View(ownerActivity);
        dimmed.setBackgroundColor(Color.argb(127, 0, 0, 0));
        parent.addView(dimmed, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View content =
                LayoutInflater.from(ownerActivity)
                        .inflate(LayoutIds.registerLayout, null);
        PopupWindow popup =
                new PopupWindow(content, CzSdk.dialogWidth(500), CzSdk.dialogHeight(330), true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // removes square popup window background
        new RegisterView(popup, content, ownerActivity);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Remove the dim once the card is dismissed.
        popup.setOnDismissListener(() -> {
            if (dimmed.getParent() != null) parent.removeView(dimmed);
        });
        CzSdk.pushEvent("ls_register_form_load_success", null, CzSdk.PROVIDER_FIREBASE);
        CzSdk.pushEvent("af_ls_register_form_load_success", null, CzSdk.PROVIDER_APPSFLYER);
    }

    @Override
    public int strokeColor() {
        // Same RGB as accentColor with alpha 0x80, about half opacity; LoginBanner uses it for the
        // banner's 1 dp border.
        return 0x80FFB60C;
    }

    @Override
    public int surfaceColor() {
        // Nearly opaque fill (alpha 0xF2) for the banner background.
        return 0xF21C1C2E;
    }
}
