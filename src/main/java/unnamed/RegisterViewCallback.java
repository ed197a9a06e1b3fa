/*
 * Handles the HTTP response to a register request made by a RegisterView. The loading indicator is
 * hidden first on both outcomes, and nothing more happens if the view has no activity. On a JSON
 * body with success true, a register event is pushed to each of the two providers before any UI
 * work. Then, on the UI thread, the server or default message is toasted, the popup is dismissed
 * if it is still showing, and the login form is presented. Any other result shows the server
 * message, a default text or the exception message through showError.
 */
package unnamed;

import android.widget.Toast;

import com.lib.czsdk.CzSdk;
import com.lib.czsdk.LoadingView;
import com.lib.czsdk.RegisterView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public final class RegisterViewCallback implements Callback {
    public final RegisterView registerView;

    public RegisterViewCallback(RegisterView registerView) {
        this.registerView = registerView;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        LoadingView.getInstance(registerView.activity, registerView.popup).hide();
        if (registerView.activity == null) return;
        registerView.showError(e.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        LoadingView.getInstance(registerView.activity, registerView.popup).hide();
        if (registerView.activity == null) return;
        // With no body the text is "", which JSONObject rejects, so the catch branch reports it.
        String body = response.body() != null ? response.body().string() : "";

        try {
            JSONObject json = new JSONObject(body);
            boolean success = json.optBoolean("success", false);
            if (success) {
                // The events go out on the callback thread, before the UI work is posted.
                CzSdk.pushEvent("register", null, CzSdk.PROVIDER_FIREBASE);
                CzSdk.pushEvent("af_register", null, CzSdk.PROVIDER_APPSFLYER);

                final String msg = json.optString("message", "Đăng ký thành công");
                registerView.activity.runOnUiThread(() -> {
                    Toast.makeText(registerView.activity, msg, Toast.LENGTH_SHORT).show();
                    if (registerView.popup != null && registerView.popup.isShowing()) {
                        registerView.popup.dismiss();
                    }
                    // Runs after the dismiss inside the same UI-thread task, so the login form
                    // opens only once the register popup has closed.
                    CzSdk.presentLogin();
                });
            } else {
                String message = json.optString("message", "Đăng ký thất bại");
                registerView.showError(message);
            }
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : "Lỗi không xác định";
            registerView.showError(msg);
        }
    }
}
