/*
 * Handles the HTTP response to a login request made by a LoginView. The loading indicator is
 * hidden first on both outcomes, without checking the popup, and nothing more happens if the view
 * has no activity. On a JSON body with success true, the whole object goes to CzSdk's
 * onLoginSuccess and the popup is dismissed on the UI thread if it is still showing. A false or
 * missing flag shows the server message or a default text through showError, and a parse failure
 * shows the exception message.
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

public final class LoginViewCallback implements Callback {
    public final LoginView loginView;

    public LoginViewCallback(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        LoadingView.getInstance(loginView.activity, loginView.popup).hide();
        if (loginView.activity == null) return;
        loginView.showError(e.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        LoadingView.getInstance(loginView.activity, loginView.popup).hide();
        if (loginView.activity == null) return;
        // With no body the text is "", which makes JSONObject throw and lands in the catch branch.
        String body = response.body() != null ? response.body().string() : "";

        try {
            JSONObject json = new JSONObject(body);
            boolean success = json.optBoolean("success", false);
            if (success) {
                CzSdk.getInstance().onLoginSuccess(json);
                // OkHttp callbacks can run off the main thread, so the popup is dismissed through
                // runOnUiThread.
                loginView.activity.runOnUiThread(() -> {
                    if (loginView.popup != null && loginView.popup.isShowing()) {
                        loginView.popup.dismiss();
                    }
                });
            } else {
                String message = json.optString("message", "Đăng nhập không thành công");
                loginView.showError(message);
            }
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : "Lỗi không xác định";
            loginView.showError(msg);
        }
    }
}
