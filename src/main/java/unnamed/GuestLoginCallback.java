/*
 * Handles the guest sign-in response on OkHttp's thread. Both paths hide the shared loading view
 * first. On success, the parsed JSON goes to CzSdk and the popup dismissal is posted to the UI
 * thread. A transport failure, a false success flag and a parse error all end in
 * loginView.showError.
 */
package unnamed;

import com.lib.czsdk.CzSdk;
import com.lib.czsdk.LoadingView;
import com.lib.czsdk.LoginView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Handles a guest login request started from the login view: on success the session
 * is handed to the SDK and the popup is closed, otherwise the error is shown.
 */
public final class GuestLoginCallback implements Callback {
    /**
     * The callback runs off the UI thread. Only the popup dismissal is posted to the activity, and
     * errors go straight to showError.
     */
    public final LoginView loginView;

    public GuestLoginCallback(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * Transport failures show the exception's own message; unlike onResponse, no fallback text is
     * used here.
     */
    @Override
    public final void onFailure(Call call, IOException e) {
        LoadingView.getInstance(loginView.activity, loginView.popup).hide();
        if (loginView.activity == null) return;
        loginView.showError(e.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The loading view is hidden before the activity check, so it never stays visible when the
        // activity is gone.
        LoadingView.getInstance(loginView.activity, loginView.popup).hide();
        if (loginView.activity == null) return;
        // A missing body becomes "". The JSONObject constructor then throws, and the catch below
        // shows the message.
        String body = response.body() != null ? response.body().string() : "";

        // The try also covers onLoginSuccess and runOnUiThread, so a response marked as a success
        // can still end in an error message.
        try {
            JSONObject json = new JSONObject(body);
            // A missing success key counts as false, so a body of {} takes the message branch.
            boolean success = json.optBoolean("success", false);
            if (success) {
                // CzSdk receives the login JSON before the popup is dismissed.
                CzSdk.getInstance().onLoginSuccess(json);
                // A PopupWindow must be dismissed on the UI thread, which is why only this step is
                // posted.
                loginView.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The popup is checked again when the runnable runs, since it may have
                        // been closed by then.
                        if (loginView.popup != null && loginView.popup.isShowing()) {
                            loginView.popup.dismiss();
                        }
                    }
                });
            } else {
                // This fallback differs from the one in LoginViewCallback, so the same failure can
                // show different text.
                String message = json.optString("message", "Không thành công");
                loginView.showError(message);
            }
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : "Lỗi không xác định";
            loginView.showError(msg);
        }
    }
}
