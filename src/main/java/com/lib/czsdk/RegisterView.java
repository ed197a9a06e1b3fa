/*
 * Drives a registration form inside a PopupWindow. It binds the username, password, confirmation
 * and email fields, validates them in a fixed order, and posts them as JSON through ApiClient to
 * CzSdk's register URL, with a RegisterViewCallback handling the reply. The IME Next action moves
 * focus from username to password to confirmation to email, and Go on the email field submits. The
 * shared LoadingView covers the same popup during the request, and the back link refuses to switch
 * screens while that overlay is showing.
 */
package com.lib.czsdk;

import app.auth.DrawableIds;
import app.auth.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import unnamed.RegisterViewCallback;

public class RegisterView {

    public final View contentView;
    public final Activity activity;
    public final PopupWindow popup;
    public EditText usernameField;
    public EditText passwordField;
    public EditText confirmPasswordField;
    public EditText emailField;
    public ImageView togglePasswordIcon;
    public ImageView toggleConfirmIcon;
    public ImageView loginLinkIcon;
    public Button submitButton;
    /**
     * Each toggle flips only its own flag, so the two password fields can be shown or masked
     * independently.
     */
    public boolean passwordVisible = false;
    public boolean confirmVisible = false;

    /**
     * contentView must already be inflated. bindViews() runs before setupListeners() because the
     * listeners are attached to the bound views.
     */
    public RegisterView(PopupWindow popup, View contentView, Activity activity) {
        this.contentView = contentView;
        this.activity = activity;
        this.popup = popup;
        bindViews();
        setupListeners();
    }

    public final void bindViews() {
        usernameField = contentView.findViewById(ViewIds.usernameInput);
        passwordField = contentView.findViewById(ViewIds.passwordInput);
        confirmPasswordField = contentView.findViewById(ViewIds.confirmPasswordInput);
        emailField = contentView.findViewById(ViewIds.emailInput);
        togglePasswordIcon = contentView.findViewById(ViewIds.passwordToggle);
        toggleConfirmIcon = contentView.findViewById(ViewIds.confirmPasswordToggle);
        // The layout's back button serves as the link back to the login screen.
        loginLinkIcon = contentView.findViewById(ViewIds.backButton);
        submitButton = contentView.findViewById(ViewIds.registerButton);
    }

    public final void setupListeners() {
        // None of the bound views is null-checked, so the layout must contain all of them.
        submitButton.setOnClickListener(v -> attemptRegister());
        togglePasswordIcon.setOnClickListener(this::togglePasswordVisibility);
        toggleConfirmIcon.setOnClickListener(this::toggleConfirmVisibility);
        loginLinkIcon.setOnClickListener(this::onLoginClick);

        usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Only the last field uses Go, which onEditorAction turns into a submit; the earlier
        // fields use Next to move focus.
        emailField.setImeOptions(EditorInfo.IME_ACTION_GO);

        usernameField.setOnEditorActionListener((v, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_NEXT) {
                passwordField.requestFocus();
                return true;
            }
            return false;
        });
        passwordField.setOnEditorActionListener((v, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_NEXT) {
                confirmPasswordField.requestFocus();
                return true;
            }
            return false;
        });
        confirmPasswordField.setOnEditorActionListener((v, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_NEXT) {
                emailField.requestFocus();
                return true;
            }
            return false;
        });
        // onEditorAction also handles a hardware Enter key whose action id is not Go.
        emailField.setOnEditorActionListener(this::onEditorAction);
        contentView.setOnTouchListener(this::hideKeyboardOnTouch);
    }

    /**
     * Go on the email field or a hardware Enter key hides the keyboard and submits. The key's
     * key-down submits and its key-up is only consumed.
     */
    public final boolean onEditorAction(TextView v, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_GO
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
            }
            attemptRegister();
            return true;
        }
        return false;
    }

    public final void attemptRegister() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }

        // All four values are trimmed before checking and sending, so surrounding spaces never
        // count toward the length or the match.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
        String email = emailField.getText().toString().trim();

        // Checks run in order and stop at the first failure. That failure shows a toast and
        // focuses the offending field, and nothing is sent.
        if (TextUtils.isEmpty(username)) {
            showError("Vui lòng nhập tên đăng nhập");
            usernameField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError("Vui lòng nhập mật khẩu");
            passwordField.requestFocus();
            return;
        }
        // Length is counted after trimming. For example, "  abc12 " becomes "abc12", which has 5
        // characters and is rejected.
        if (password.length() < 6) {
            showError("Mật khẩu phải có ít nhất 6 ký tự");
            passwordField.requestFocus();
            return;
        }
        // Both sides are compared after trimming, so "secret1" and "secret1 " are taken as equal.
        if (!password.equals(confirmPassword)) {
            showError("Nhập lại mật khẩu không trùng khớp");
            confirmPasswordField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showError("Vui lòng nhập email");
            emailField.requestFocus();
            return;
        }
        // The format check uses the platform's EMAIL_ADDRESS pattern and runs only after the empty
        // check passes.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError("Email không hợp lệ");
            emailField.requestFocus();
            return;
        }
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }

        JSONObject body = new JSONObject();
        try {
            // The body holds only username, password and email; unlike the login request it has no
            // build number, platform or game code.
            body.put("username", username);
            body.put("password", password);
            body.put("email", email);
        } catch (JSONException e) {
            showError("JSON error: " + e.getMessage());
            return;
        }
        // The overlay goes up before the request, so onLoginClick treats it as showing until it is
        // hidden.
        LoadingView.getInstance(activity, popup).show();
        ApiClient.post(CzSdk.getUrlRegister(), body, new RegisterViewCallback(this));
    }

    public final void onLoginClick(View v) {
        // Ignores the tap while the loading overlay is up, so the screen cannot be switched
        // mid-request. getInstance may also build a new overlay for this Activity and resets its
        // popup.
        if (!LoadingView.getInstance(activity, popup).isShowing()) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            CzSdk.presentLogin();
        }
    }

    public final void togglePasswordVisibility(View v) {
        // Reads the old state first. The field switches to plain text if the flag was false and to
        // masked text if it was true, then the flag is inverted.
        boolean showing = passwordVisible;
        if (showing) {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        togglePasswordIcon.setImageResource(DrawableIds.passwordToggleIcon);
        passwordVisible = !showing;
        // Keeps the cursor at the end of the text after the transformation changes.
        passwordField.setSelection(passwordField.getText().length());
    }

    public final void toggleConfirmVisibility(View v) {
        boolean showing = confirmVisible;
        if (showing) {
            confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            confirmPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        toggleConfirmIcon.setImageResource(DrawableIds.passwordToggleIcon);
        confirmVisible = !showing;
        confirmPasswordField.setSelection(confirmPasswordField.getText().length());
    }

    public final void showError(String msg) {
        // A null message is replaced by a default text. The toast is posted to the UI thread, so
        // callers on other threads can use this.
        if (msg == null) msg = "Có lỗi xảy ra";
        final String message = msg;
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public final boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
        // Returns false so the touch still reaches normal handling after the keyboard is closed.
        return false;
    }
}
