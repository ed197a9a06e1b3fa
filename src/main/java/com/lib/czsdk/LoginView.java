/*
 * Drives a login form shown inside a PopupWindow. It binds the form's views, validates the typed
 * credentials and posts them as JSON through ApiClient, and a LoginViewCallback handles the reply.
 * Guest login posts the device id instead and uses a GuestLoginCallback. Before either request,
 * the shared LoadingView is shown over the same popup. Other controls open web pages via
 * ACTION_VIEW or dismiss the popup and call CzSdk.presentRegister(), and errors appear as toasts
 * posted to the UI thread.
 */
package com.lib.czsdk;

import app.auth.DrawableIds;
import app.auth.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import unnamed.GuestLoginCallback;
import unnamed.LoginViewCallback;

public class LoginView {

    public final View contentView;
    public final Activity activity;
    public final PopupWindow popup;
    public EditText usernameField;
    public EditText passwordField;
    public ImageView togglePasswordIcon;
    public Button loginButton;
    public TextView forgotPasswordView;
    /**
     * Tracks whether the password is shown as plain text; each tap on the toggle icon flips it.
     */
    public boolean passwordVisible = false;
    public Button registerButton;
    public Button guestButton;
    public TextView guestLabel;
    public Button siteButton;

    /**
     * contentView must already be inflated, because bindViews() looks up its children right away
     * and setupListeners() uses what was bound.
     */
    public LoginView(PopupWindow popup, View contentView, Activity activity) {
        this.contentView = contentView;
        this.activity = activity;
        this.popup = popup;
        bindViews();
        setupListeners();
    }

    public final void bindViews() {
        usernameField = contentView.findViewById(ViewIds.usernameInput);
        passwordField = contentView.findViewById(ViewIds.passwordInput);
        togglePasswordIcon = contentView.findViewById(ViewIds.passwordToggle);
        loginButton = contentView.findViewById(ViewIds.loginButton);
        forgotPasswordView = contentView.findViewById(ViewIds.forgotPasswordText);
        registerButton = contentView.findViewById(ViewIds.registerButton);
        guestButton = contentView.findViewById(ViewIds.guestButton);
        guestLabel = contentView.findViewById(ViewIds.guestLabel);
        siteButton = contentView.findViewById(ViewIds.siteButton);
        // The guest button and its label are shown or hidden together, based on
        // CzSdk.isPlayNowVisible() at bind time. Either view may be missing from the layout.
        int visibility = CzSdk.isPlayNowVisible() ? View.VISIBLE : View.GONE;
        if (guestButton != null) {
            guestButton.setVisibility(visibility);
        }
        if (guestLabel != null) {
            guestLabel.setVisibility(visibility);
        }
    }

    public final void setupListeners() {
        // Only guestButton is null-checked here. The layout must contain the login, toggle,
        // forgot-password, register and site views.
        loginButton.setOnClickListener(v -> attemptLogin());
        togglePasswordIcon.setOnClickListener(this::togglePasswordVisibility);
        forgotPasswordView.setOnClickListener(this::onForgotPasswordClick);
        registerButton.setOnClickListener(this::onRegisterClick);
        if (guestButton != null) {
            guestButton.setOnClickListener(this::onGuestLoginClick);
        }
        siteButton.setOnClickListener(this::onOpenSiteClick);

        usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_GO);
        // The Next action moves focus to the password field; any other action is left to default
        // handling.
        usernameField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                passwordField.requestFocus();
                return true;
            }
            return false;
        });
        // Also accepts a hardware Enter key, whose action id may not be IME_ACTION_GO. Its key-down
        // logs in and its key-up is only consumed.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                hideKeyboard();
                attemptLogin();
                return true;
            }
            return false;
        });

        // Returns false so the touch is not consumed. It only closes the keyboard for touches that
        // reach the container.
        contentView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
    }

    public final void onGuestLoginClick(View v) {
        hideKeyboard();

        JSONObject body = new JSONObject();
        try {
            // The guest request carries only the device id and the platform; no typed field is
            // read.
            body.put("deviceId", CzSdk.getDeviceId());
            body.put("platform", "android");
        } catch (JSONException e) {
            showError("JSON error: " + e.getMessage());
            return;
        }
        // Shown before posting, so the overlay covers the popup from the moment the request
        // starts.
        LoadingView.getInstance(activity, popup).show();
        ApiClient.post("https://accounts.example/api/auth/login-anonymous", body, new GuestLoginCallback(this));
    }

    public final void onOpenSiteClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://accounts.example"));
        activity.startActivity(intent);
    }

    public final void attemptLogin() {
        hideKeyboard();

        // Both values are trimmed, so surrounding spaces in the password are dropped before
        // checking and sending. A field of only spaces counts as empty.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // Validate
        if (TextUtils.isEmpty(username)) {
            showError("Vui lòng nhập tài khoản");
            usernameField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError("Vui lòng nhập mật khẩu");
            passwordField.requestFocus();
            return;
        }

        usernameField.clearFocus();
        passwordField.clearFocus();
        hideKeyboard();

        // Stays 0 if the package lookup throws; the request is still sent with that value.
        long build = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // From API 28 the long version code is read; older releases provide only the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                build = packageInfo.getLongVersionCode();
            } else {
                build = packageInfo.versionCode;
            }
        } catch (Exception e) {
        }

        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
            body.put("buildNumber", build);
            body.put("platform", "android");
            // A null game code is sent as an empty string rather than left out.
            body.put("gamecode", CzSdk.getInstance().getGameCode() != null ? CzSdk.getInstance().getGameCode() : "");
        } catch (JSONException e) {
            showError("JSON error: " + e.getMessage());
            return;
        }
        LoadingView.getInstance(activity, popup).show();
        // The endpoint comes from CzSdk, and the callback is given this view.
        ApiClient.post(CzSdk.getUrlLogin(), body, new LoginViewCallback(this));
    }

    public final void togglePasswordVisibility(View v) {
        if (passwordVisible) {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            togglePasswordIcon.setImageResource(DrawableIds.passwordToggleIcon);
            passwordVisible = false;
        } else {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            togglePasswordIcon.setImageResource(DrawableIds.passwordToggleIcon);
            passwordVisible = true;
        }
        // Places the cursor at the end of the text after the transformation method changes.
        passwordField.setSelection(passwordField.getText().length());
    }

    public final void onForgotPasswordClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://accounts.example/login?redirect_url=%2Fforgot-password"));
        activity.startActivity(intent);
    }

    public final void onRegisterClick(View v) {
        hideKeyboard();
        // Dismisses the login popup, if it is showing, before CzSdk presents the register screen.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        CzSdk.presentRegister();
    }

    public final void showError(String message) {
        // A null message falls back to a default text. The toast is posted to the UI thread, so
        // callers on other threads can use this.
        if (message == null) message = "Có lỗi xảy ra";
        final String msg = message;
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the form's window token, so the keyboard closes whichever field has focus. The
            // flag value 0 adds no extra conditions.
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
    }
}
