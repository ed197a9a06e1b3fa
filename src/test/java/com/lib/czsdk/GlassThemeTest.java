/*
 * Drives the glass-themed login and register form through its visible texts and hints. It covers a
 * full register-then-login round trip against the sign-in server, the tab, show-password and
 * empty-password checks, and how setTheme and setAuthTheme choose the theme object and number.
 */
package com.lib.czsdk;

import static com.lib.czsdk.GameHost.await;
import static com.lib.czsdk.GameHost.find;
import static com.lib.czsdk.GameHost.latestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.auth.DefaultAuthTheme;
import app.auth.LoginBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import signin.SignInServer;
import unnamed.AuthThemeProvider;

@RunWith(RobolectricTestRunner.class)
public class GlassThemeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.start();
        // Set after GameHost.start, because start puts the default theme back.
        CzSdk.setTheme(CzSdk.THEME_GLASS);
    }

    @After
    public void tearDown() {
        GameHost.stop();
    }

    @Test
    public void registerThenLogInThroughTheGlassForm() throws Exception {
        // A nanoTime suffix keeps the name unused even when the server already holds accounts from
        // earlier tests.
        String name = "glass" + System.nanoTime();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counted first so the test can show that no view was left added to the activity's
        // content.
        int children = content.getChildCount();
        CzSdk.presentRegister();
        PopupWindow popup = latestPopup();
        View form = popup.getContentView();
        find(form, "Nhập tên tài khoản").setText(name);
        find(form, "Mật khẩu").setText("secret1");
        find(form, "Nhập lại mật khẩu").setText("secret1");
        find(form, "Nhập email").setText("g@example.com");
        find(form, "Tạo tài khoản").performClick();
        // The loading view shows synchronously on the click, before the server answers.
        assertTrue(LoadingView.instance.isShowing());
        assertEquals(View.VISIBLE, LoadingView.instance.progressBar.getVisibility());
        // The form switching to its login button marks the arrival of the register response.
        await(() -> find(form, "Vào game") != null);
        assertTrue(SignInServer.accounts.containsKey(name));
        assertEquals("Đăng ký thành công", ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingView.instance.isShowing());

        find(form, "Vào game").performClick();
        // Login completes on OkHttp's thread, so the closing popup is awaited through the looper.
        await(() -> !popup.isShowing());
        assertEquals(name, CzSdk.getUsername());
        assertFalse(CzSdk.getAccessToken().isEmpty());
        assertEquals(children, content.getChildCount());
        View banner = LoginBanner.popupWindow.getContentView();
        // In this theme, the welcome banner title must use the opaque color 0xFFF4F8FC.
        assertEquals(0xFFF4F8FC, find(banner, "Chào mừng trở lại").getCurrentTextColor());
        assertNotNull(find(banner, name + " ơi, hành trình tiếp tục!"));
    }

    @Test
    public void tabsTogglesAndAnEmptyPassword() {
        CzSdk.presentLogin();
        View form = latestPopup().getContentView();
        TextView password = find(form, "Mật khẩu");
        // The confirm field's parent row is what the tabs hide and show.
        View confirmRow = (View) find(form, "Nhập lại mật khẩu").getParent();
        assertEquals(View.GONE, confirmRow.getVisibility());
        find(form, "Đăng ký").performClick();
        assertEquals(View.VISIBLE, confirmRow.getVisibility());
        assertNotNull(find(form, "Tạo tài khoản"));
        find(form, "Đăng nhập").performClick();
        assertEquals(View.GONE, confirmRow.getVisibility());

        // Hiện and Ẩn switch the password field between plain text and masked text.
        find(form, "Hiện").performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        find(form, "Ẩn").performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        find(form, "Nhập tên tài khoản").setText("someone");
        // With an empty password the form stops before any request: it shows only a toast, and the
        // loading view stays hidden.
        find(form, "Vào game").performClick();
        assertEquals("Vui lòng nhập mật khẩu", ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingView.getInstance(activity).isShowing());
    }

    @Test
    public void presetAndCustomThemes() {
        // THEME_GLASS, set in setUp, must select an AuthThemeProvider.
        assertTrue(CzSdk.authTheme instanceof AuthThemeProvider);
        // setTheme(7) keeps 7 as the theme number but falls back to DefaultAuthTheme.
        CzSdk.setTheme(7);
        assertEquals(7, CzSdk.getTheme());
        assertTrue(CzSdk.authTheme instanceof DefaultAuthTheme);
        CzAuthTheme custom = new AuthThemeProvider();
        CzSdk.setAuthTheme(custom);
        // A custom theme makes getTheme report -1, and passing null afterwards leaves the custom
        // theme in place.
        CzSdk.setAuthTheme(null);
        assertEquals(-1, CzSdk.getTheme());
        assertSame(custom, CzSdk.authTheme);
    }
}
