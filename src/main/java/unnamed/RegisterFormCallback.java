/*
 * Handles the HTTP response to a register request sent from an AuthPopup. Both outcomes hide the
 * loading view when the popup exists, then stop if the form has no activity. On success the server
 * message, or a default text, is posted to the UI thread through this class's showToast, which
 * also switches the form back to login mode; no login or analytics call is made here. A failure or
 * parse error uses the form's own showToast, which leaves the mode unchanged.
 */
package unnamed;

import app.auth.AuthPopup;

import android.widget.Toast;

import com.lib.czsdk.LoadingView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public final class RegisterFormCallback implements Callback {
    public final AuthPopup form;

    public RegisterFormCallback(AuthPopup form) {
        this.form = form;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (form.popupWindow != null) {
            LoadingView.getInstance(form.activity, form.popupWindow).hide();
        }
        if (form.activity == null) return;
        form.showToast(e.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (form.popupWindow != null) {
            LoadingView.getInstance(form.activity, form.popupWindow).hide();
        }
        if (form.activity == null) return;
        // A missing body becomes "", which JSONObject rejects, so it is handled as a parse error.
        String body = response.body() != null ? response.body().string() : "";
        try {
            JSONObject json = new JSONObject(body);
            if (json.optBoolean("success", false)) {
                final String msg = json.optString("message", "Đăng ký thành công");
                // Posted to the UI thread because showToast changes the form's views.
                form.activity.runOnUiThread(() -> showToast(msg));
            } else {
                form.showToast(json.optString("message", "Đăng ký thất bại"));
            }
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : "Lỗi không xác định";
            form.showToast(msg);
        }
    }

    // Shows the message and switches the form back from register to login mode.
    public final void showToast(String msg) {
        Toast.makeText(form.activity, msg, Toast.LENGTH_SHORT).show();
        // Only a form still in register mode is flipped and redrawn; the flag is cleared before
        // updateModeUi so the UI reads the new mode.
        if (form.registerMode) {
            form.registerMode = false;
            form.updateModeUi();
        }
    }
}
