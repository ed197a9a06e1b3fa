/*
 * Handles the HTTP response to a login request sent from an AuthPopup. Both outcomes first hide
 * the loading view tied to the popup, then stop if the form has no activity. A JSON body with
 * success true is passed whole to CzSdk's onLoginSuccess, and the popup is then dismissed on the
 * UI thread. Any other result shows the server message, a default text or the exception message
 * through the form's showToast.
 */
package unnamed;

import app.auth.AuthPopup;

import com.lib.czsdk.CzSdk;
import com.lib.czsdk.LoadingView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public final class LoginFormCallback implements Callback {
    public final AuthPopup form;

    public LoginFormCallback(AuthPopup form) {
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
        // A missing body becomes "", which JSONObject rejects, so the catch branch shows the parse
        // error.
        String body = response.body() != null ? response.body().string() : "";
        try {
            JSONObject json = new JSONObject(body);
            // A missing success key counts as failure.
            if (json.optBoolean("success", false)) {
                CzSdk.getInstance().onLoginSuccess(json);
                form.activity.runOnUiThread(() -> dismissPopup(form));
            } else {
                form.showToast(json.optString("message", "Đăng nhập không thành công"));
            }
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : "Lỗi không xác định";
            form.showToast(msg);
        }
    }

    /**
     * Dismisses only a popup that is still showing, so repeat calls do nothing; dismissal fires
     * the listener that removes the backdrop.
     */
    public static void dismissPopup(AuthPopup f) {
        if (f.popupWindow != null && f.popupWindow.isShowing()) {
            f.popupWindow.dismiss();
        }
    }
}
