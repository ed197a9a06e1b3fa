/*
 * Drives CzSdk's sign-in UI end to end against SignInServer under Robolectric: register, login,
 * session restore, logout, guest play, form validation, popup navigation, layout fit, the login
 * banner throttle and dialog sizing. Each test opens on GameHost.start() and closes with
 * GameHost.stop(). Popups come from latestPopup, fields are set with fill and buttons pressed
 * through click. Server-bound actions finish asynchronously, so results are awaited instead of
 * asserted at once. sent checks both analytics records, prefs reads the CZ_SDK_PREFS file that
 * holds the session, and engineOutput collects lines CzSdk sends to the engine, such as "engine:
 * token <token>".
 */
package com.lib.czsdk;

import static com.lib.czsdk.GameHost.await;
import static com.lib.czsdk.GameHost.engineOutput;
import static com.lib.czsdk.GameHost.fill;
import static com.lib.czsdk.GameHost.find;
import static com.lib.czsdk.GameHost.latestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.auth.LoginBanner;
import app.auth.ViewIds;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.start();
    }

    @After
    public void tearDown() {
        GameHost.stop();
    }

    private static void click(PopupWindow popup, int id) {
        // performClick runs the view's click listener synchronously, so validation toasts can be
        // asserted right after.
        popup.getContentView().findViewById(id).performClick();
    }

    private static boolean sent(String firebaseEvent, String appsFlyerEvent) {
        // Each recorded event is an array whose first entry is its name. The check holds only when
        // both Firebase and AppsFlyer have one with the given name.
        return FirebaseAnalytics.events.stream().anyMatch(e -> e[0].equals(firebaseEvent))
                && AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e[0].equals(appsFlyerEvent));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CZ_SDK_PREFS", Context.MODE_PRIVATE);
    }

    @Test
    public void registerLogInRestoreAndLogOut() throws Exception {
        // The nanoTime suffix gives a name not yet in SignInServer.accounts, so registering never
        // meets an existing account.
        String name = "player" + System.nanoTime();
        CzSdk.presentRegister();
        PopupWindow register = latestPopup();
        View form = register.getContentView();
        fill(form, ViewIds.usernameInput, name);
        fill(form, ViewIds.passwordInput, "secret1");
        fill(form, ViewIds.confirmPasswordInput, "secret1");
        fill(form, ViewIds.emailInput, "p@example.com");
        click(register, ViewIds.registerButton);
        // The loading overlay shows as soon as the request starts and is gone once the register
        // popup has closed.
        assertTrue(LoadingView.instance.isShowing());
        await(() -> !register.isShowing());
        assertFalse(LoadingView.instance.isShowing());
        assertTrue(SignInServer.accounts.containsKey(name));
        assertEquals("Đăng ký thành công", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("register", "af_register"));

        // A successful registration replaces the register popup with a new login popup.
        PopupWindow login = latestPopup();
        assertNotSame(register, login);
        fill(login.getContentView(), ViewIds.usernameInput, name);
        fill(login.getContentView(), ViewIds.passwordInput, "secret1");
        click(login, ViewIds.loginButton);
        await(() -> !login.isShowing());
        String token = CzSdk.getAccessToken();
        assertFalse(token.isEmpty());
        assertEquals(name, CzSdk.getUsername());
        // After login, prefs hold the server's id for this account and the same token that
        // getAccessToken returns.
        assertEquals(SignInServer.accounts.get(name).id(), prefs().getString("CZ_USER_ID", null));
        assertEquals(token, prefs().getString("CZ_ACCESS_TOKEN", null));
        assertTrue(engineOutput.toString().contains("engine: token " + token));
        assertTrue(sent("login", "af_login"));
        assertTrue(LoginBanner.popupWindow.isShowing());
        assertNotNull(find(LoginBanner.popupWindow.getContentView(), "Chào mừng " + name + " đã đăng nhập!"));

        // The next start restores the session: the banner waits 1.5 s, the token goes to the engine.
        CzSdk.instance = null;
        // Dismissing the banner and clearing lastShownTime lets the restored session's banner pass
        // its throttle. The fresh activity then stands in for a cold start.
        LoginBanner.popupWindow.dismiss();
        LoginBanner.lastShownTime = -1;
        engineOutput.reset();
        GameHost.setUp(Robolectric.buildActivity(Activity.class).setup().get());
        // Restore happens inside setUp: the token is readable and already sent to the engine
        // before any looper time passes.
        assertEquals(token, CzSdk.getAccessToken());
        assertTrue(engineOutput.toString().contains("engine: token " + token));
        // At 1400 ms no banner is shown, and at 1600 ms it is, so the 1.5 s delay falls between
        // the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(LoginBanner.popupWindow != null && LoginBanner.popupWindow.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(LoginBanner.popupWindow.isShowing());
        engineOutput.reset();
        // Null arguments send nothing, while the no-argument form resends the stored token.
        CzSdk.setupCallback(null, null);
        assertEquals("", engineOutput.toString());
        CzSdk.setupCallback();
        assertTrue(engineOutput.toString().contains("engine: token " + token));

        CzSdk.logoutAction();
        assertEquals("", CzSdk.getAccessToken());
        assertFalse(CzSdk.getInstance().isLoggedIn());
        assertFalse(prefs().contains("CZ_ACCESS_TOKEN"));
        // Logout also removes the user_id tag that OneSignal holds for the user.
        assertFalse(OneSignal.getUser().getTags().containsKey("user_id"));
        assertTrue(engineOutput.toString().contains("engine: logout true"));
    }

    @Test
    public void loginErrorsAreReportedAndSaveNothing() throws Exception {
        CzSdk.presentLogin();
        PopupWindow login = latestPopup();
        click(login, ViewIds.loginButton);
        // The username rule fires before any request, since the loading overlay never appears.
        assertEquals("Vui lòng nhập tài khoản", ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingView.getInstance(activity).isShowing());
        fill(login.getContentView(), ViewIds.usernameInput, "nobody");
        click(login, ViewIds.loginButton);
        assertEquals("Vui lòng nhập mật khẩu", ShadowToast.getTextOfLatestToast());

        fill(login.getContentView(), ViewIds.passwordInput, "wrong");
        click(login, ViewIds.loginButton);
        // The server rejects the wrong password. Nothing is saved and the login popup stays open
        // for another try.
        await(() -> "Sai tên đăng nhập hoặc mật khẩu".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", CzSdk.getAccessToken());
        assertFalse(prefs().contains("CZ_ACCESS_TOKEN"));
        assertTrue(login.isShowing());

        // A hardware Enter in the password field, key-down then key-up, posts one login.
        int toasts = ShadowToast.shownToastCount();
        EditText password = login.getContentView().findViewById(ViewIds.passwordInput);
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        await(() -> ShadowToast.shownToastCount() > toasts);
        // After the first new toast, the 300 ms sleep and looper drain give a second login time to
        // report. The count must have risen by exactly one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void guestPlayLogsInWithTheDeviceId() throws Exception {
        CzSdk.presentLogin();
        // The guest button is hidden until setPlayNowVisible(true).
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(ViewIds.guestButton).getVisibility());
        latestPopup().dismiss();

        // The guest login sends this ANDROID_ID. SignInServer.guests is keyed by it, and the
        // username comes from that guest's name.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        CzSdk.setPlayNowVisible(true);
        CzSdk.presentLogin();
        PopupWindow login = latestPopup();
        click(login, ViewIds.guestButton);
        await(() -> !login.isShowing());
        assertEquals(SignInServer.guests.get("device-7").name(), CzSdk.getUsername());
        assertFalse(CzSdk.getAccessToken().isEmpty());
    }

    @Test
    public void registerRulesAreReportedInOrder() throws Exception {
        CzSdk.presentRegister();
        PopupWindow register = latestPopup();
        // Each row holds username, password, confirm, email and the expected toast. " abc12 " is 7
        // characters but trims to 5, so the password is trimmed before the 6-character rule. "
        // abc123" passes the match rule, so confirm is trimmed too. "a@b" has an @ and still fails
        // the email check.
        String[][] cases = {
            {"", "", "", "", "Vui lòng nhập tên đăng nhập"},
            {"a", "", "", "", "Vui lòng nhập mật khẩu"},
            {"a", " abc12 ", "", "", "Mật khẩu phải có ít nhất 6 ký tự"},
            {"a", "abc123", "abc124", "", "Nhập lại mật khẩu không trùng khớp"},
            {"a", "abc123", " abc123", "", "Vui lòng nhập email"},
            {"a", "abc123", "abc123", "a@b", "Email không hợp lệ"},
        };
        int[] fields = {ViewIds.usernameInput, ViewIds.passwordInput, ViewIds.confirmPasswordInput, ViewIds.emailInput};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) fill(register.getContentView(), fields[i], c[i]);
            click(register, ViewIds.registerButton);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No row passes, so no request starts and the form stays open.
        assertFalse(LoadingView.getInstance(activity).isShowing());
        assertTrue(register.isShowing());
    }

    @Test
    public void movesBetweenPopupsTogglesPasswordsAndOpensTheSite() throws Exception {
        CzSdk.presentLogin();
        PopupWindow login = latestPopup();
        EditText password = login.getContentView().findViewById(ViewIds.passwordInput);
        // The toggle starts masked, and each click flips between plain text and
        // PasswordTransformationMethod.
        click(login, ViewIds.passwordToggle);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, ViewIds.passwordToggle);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(login, ViewIds.forgotPasswordText);
        // Each getNextStartedActivity call takes the next started intent, so the two URIs are
        // checked in click order.
        assertEquals("https://accounts.example/login?redirect_url=%2Fforgot-password",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(login, ViewIds.siteButton);
        assertEquals("https://accounts.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // registerButton on the login popup swaps to register, and register's backButton returns
        // to a new login popup.
        click(login, ViewIds.registerButton);
        PopupWindow register = latestPopup();
        assertFalse(login.isShowing());
        EditText confirm = register.getContentView().findViewById(ViewIds.confirmPasswordInput);
        click(register, ViewIds.confirmPasswordToggle);
        assertFalse(confirm.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(register, ViewIds.backButton);
        assertFalse(register.isShowing());
        assertNotNull(latestPopup().getContentView().findViewById(ViewIds.loginButton));
    }

    @Test
    public void termsPopupClosesByItsButton() {
        CzSdk.presentTerm();
        PopupWindow term = latestPopup();
        assertTrue(term.isShowing());
        click(term, ViewIds.backButton);
        assertFalse(term.isShowing());
    }

    @Test
    @Config(qualifiers = "w900dp-h500dp-mdpi")
    public void loginPopupWithPlayNowShowsEveryViewWhole() {
        CzSdk.setPlayNowVisible(true);
        CzSdk.presentLogin();
        View root = latestPopup().getContentView();
        // At mdpi one dp is one pixel, so the popup is 331 dp tall on this 900 x 500 dp screen.
        assertEquals(331, root.getHeight());
        int[] ids = {ViewIds.usernameInput, ViewIds.passwordInput, ViewIds.passwordToggle, ViewIds.loginButton,
                ViewIds.registerButton, ViewIds.forgotPasswordText, ViewIds.guestLabel, ViewIds.guestButton, ViewIds.siteButton};
        for (int id : ids) {
            View view = root.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int height = view.getHeight();
            // The view is remeasured at its laid-out width with the height its layout params ask
            // for. Equal heights mean no view was squeezed, and the bounds check means none
            // reaches past the root.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.UNSPECIFIED, 0, view.getLayoutParams().height));
            assertEquals(view.getMeasuredHeight(), height);
            assertTrue(at[0] + view.getWidth() <= root.getWidth() && at[1] + height <= root.getHeight());
        }
    }

    @Test
    public void bannerShowsAtMostOncePerFiveSeconds() {
        LoginBanner.showThrottled(activity, "ann");
        PopupWindow first = LoginBanner.popupWindow;
        assertNotNull(find(first.getContentView(), "Đăng nhập thành công"));
        // This runs the clock to 4999 ms after the first banner. A call there keeps the same
        // popup, and one more millisecond, 5000 ms in, lets bob's banner replace it.
        long wait = LoginBanner.lastShownTime + 4999 - SystemClock.elapsedRealtime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        PopupWindow before = LoginBanner.popupWindow;
        LoginBanner.showThrottled(activity, "bob");
        assertSame(before, LoginBanner.popupWindow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        LoginBanner.showThrottled(activity, "bob");
        assertNotNull(find(LoginBanner.popupWindow.getContentView(), "Chào mừng bob đã đăng nhập!"));
    }

    @Test
    public void dialogSizeFollowsTheScreen() {
        // The default screen is 320 x 470 dp at density 1.
        assertEquals(288, CzSdk.dialogWidth(0));
        // On the default screen a zero size gives 288 x 399, while a positive size comes back
        // unchanged.
        assertEquals(100, CzSdk.dialogWidth(100));
        assertEquals(399, CzSdk.dialogHeight(0));
        assertEquals(331, CzSdk.dialogHeight(331));
        // On a 1000 x 400 dp screen a zero size gives 800 x 380, so the defaults follow the
        // current screen.
        RuntimeEnvironment.setQualifiers("w1000dp-h400dp");
        assertEquals(800, CzSdk.dialogWidth(0));
        assertEquals(380, CzSdk.dialogHeight(0));
    }
}
