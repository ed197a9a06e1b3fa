/*
 * Shows a short-lived login-success banner near the top of the screen, built from views in code.
 * showThrottled drops requests within five seconds of the last accepted one. It then posts
 * showWhenLaidOut to the UI thread, which retries until the decor view has size and insets and
 * then calls buildBanner. buildBanner dismisses any banner still held in the static popupWindow
 * and reads colors, radius, style and copy from CzSdk.authTheme or the fallbacks. It builds a
 * toast or badge layout, places it below the top inset and fades it in. After three seconds it
 * fades out, dismisses the window and clears popupWindow if it still refers to that window.
 */
package app.auth;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lib.czsdk.CzAuthTheme;
import com.lib.czsdk.CzSdk;

/**
 * Top-center success pop-up banner shown after a login. Built from views in code (no UI XML) and
 * themed (colors, corner radius, title/body copy, banner style) via {@link CzAuthTheme}; all text
 * uses the bundled app font.
 */
public final class LoginBanner {
    /**
     * Holds the banner now on screen so the next build can dismiss it; the fade-out clears it only
     * when no newer banner has replaced it.
     */
    public static PopupWindow popupWindow = null;
    // Fallback colors used when no theme is set.
    private static final int accentColor = 0xFFFFB60C; // rgb(255, 182, 12)
    private static final int darkSurface = 0xF21C1C2E; // argb(242, 28, 28, 46)
    /**
     * Used for the badge layout's body text whether or not a theme is set, since the theme has no
     * muted color.
     */
    public static final int mutedTextColor = 0xB2FFFFFF; // argb(178, 255, 255, 255)

    // Duplicate-suppressor: a second request within the window is ignored.
    // Elapsed time (SystemClock) is immune to wall-clock changes.
    private static final long dedupeWindowMs = 5_000L; // shortest re-show interval
    /**
     * Set when a request is accepted, not when the banner appears, so a request that never shows
     * still starts the five-second window.
     */
    public static long lastShownTime = -1L; // < 0 = not shown yet

    /** Shows the banner at the top center; ignored if one was requested less than 5 seconds ago. */
    public static void showThrottled(Activity activity, String username) {
        // A null activity returns before lastShownTime is touched, so it doesn't block the next
        // request.
        if (activity == null) return;

        long now = SystemClock.elapsedRealtime();
        // Example: accepted at 10000 ms, a call at 14999 ms gives 4999 < 5000 and is dropped,
        // while one at 15000 ms passes.
        if (lastShownTime >= 0 && now - lastShownTime < dedupeWindowMs) return;
        lastShownTime = now;

        // Views are built and shown on the UI thread; the retry count starts at 0.
        activity.runOnUiThread(() -> showWhenLaidOut(activity, username, 0));
    }

    /** Waits (up to 10 retries, 200 ms apart) for the decor view to be laid out and have insets. */
    public static void showWhenLaidOut(Activity activity, String username, int attempt) {
        // Checked on every retry, so a closing activity ends the chain.
        if (activity.isFinishing()) return;

        View decorView = activity.getWindow().getDecorView();
        boolean hasSize = decorView.getWidth() > 0 && decorView.getHeight() > 0;
        boolean hasInsets = decorView.getRootWindowInsets() != null;
        // Attempts 0 to 9 may retry; at attempt 10 buildBanner runs even without size or insets,
        // after ten 200 ms delays, about 2 seconds from the first try.
        if (!(hasSize && hasInsets) && attempt < 10) {
            decorView.postDelayed(
                    () -> showWhenLaidOut(activity, username, attempt + 1), 200);
            return;
        }
        buildBanner(activity, username);
    }

    public static void buildBanner(Activity activity, String username) {
        View decorView = activity.getWindow().getDecorView();
        // Returns without showing anything if the decor view isn't a ViewGroup.
        if (!(decorView instanceof ViewGroup)) return;

        // Loaded once per build and shared by every text view; a null font makes setTypeface fall
        // back to the default family with the requested style.
        Typeface appFont = ResourcesCompat.getFont(activity, FontIds.fontResId);
        try {
            // Dismissing the previous banner first keeps two banners from this class from
            // stacking; a failure while dismissing is swallowed and the reference is dropped
            // anyway.
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        } catch (Throwable ignored) {
        }
        popupWindow = null;

        // Accent color from the theme, or the default.
        int accent = CzSdk.authTheme != null ? CzSdk.authTheme.accentColor() : accentColor;
        // Channels are split out so the badge layout can rebuild the accent with its own alpha.
        int accentR = Color.red(accent);
        int accentG = Color.green(accent);
        int accentB = Color.blue(accent);

        LinearLayout stack = new LinearLayout(activity);
        stack.setOrientation(LinearLayout.HORIZONTAL);
        stack.setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable background = new GradientDrawable();
        background.setColor(CzSdk.authTheme != null ? CzSdk.authTheme.surfaceColor() : darkSurface);
        int radius = CzSdk.authTheme != null ? CzSdk.authTheme.cornerRadiusDp() : 14;
        background.setCornerRadius(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, radius, activity.getResources().getDisplayMetrics()));
        // The cast truncates, so at density 0.75 a 1 dp stroke becomes 0 px.
        int strokePx =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 1f, activity.getResources().getDisplayMetrics());
        // Same ARGB value that DefaultAuthTheme.strokeColor returns.
        int stroke = CzSdk.authTheme != null ? CzSdk.authTheme.strokeColor() : 0x80FFB60C;
        background.setStroke(strokePx, stroke);
        stack.setBackground(background);
        stack.setElevation(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8f, activity.getResources().getDisplayMetrics()));
        int pad =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 12f, activity.getResources().getDisplayMetrics());
        stack.setPadding(pad, pad, pad, pad);
        stack.setMinimumHeight(
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 64f, activity.getResources().getDisplayMetrics()));
        // With clipping off, children and their drawing aren't cut at the padding or the stack
        // bounds.
        stack.setClipToPadding(false);
        stack.setClipChildren(false);

        // Only the toast style gets the bar layout. Any other value, including unknown ones, uses
        // the badge layout.
        int bannerStyle =
                CzSdk.authTheme != null ? CzSdk.authTheme.bannerStyle() : CzAuthTheme.BANNER_CLASSIC;
        // The fallback copy matches DefaultAuthTheme's text; with a theme set, a null username is
        // passed to bannerBody unchanged.
        String titleText =
                CzSdk.authTheme != null ? CzSdk.authTheme.bannerTitle() : "Đăng nhập thành công";
        String bodyText =
                CzSdk.authTheme != null
                        ? CzSdk.authTheme.bannerBody(username)
                        : "Chào mừng " + (username != null ? username : "") + " đã đăng nhập!";

        if (bannerStyle == CzAuthTheme.BANNER_TOAST) {
            // Toast style: slim accent bar + check + light title and grey body.
            View accentBar = new View(activity);
            GradientDrawable barDrawable = new GradientDrawable();
            barDrawable.setColor(accent);
            barDrawable.setCornerRadius(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 2f, activity.getResources().getDisplayMetrics()));
            accentBar.setBackground(barDrawable);
            // 4 dp wide by 40 dp tall, with a 12 dp gap before the check mark.
            LinearLayout.LayoutParams barParams =
                    new LinearLayout.LayoutParams(
                            (int)
                                    TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            4f,
                                            activity.getResources().getDisplayMetrics()),
                            (int)
                                    TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            40f,
                                            activity.getResources().getDisplayMetrics()));
            barParams.rightMargin =
                    (int)
                            TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 12f, activity.getResources().getDisplayMetrics());
            accentBar.setLayoutParams(barParams);
            stack.addView(accentBar);

            TextView checkGlyph = new TextView(activity);
            checkGlyph.setText("\u2713");
            checkGlyph.setTextColor(accent);
            checkGlyph.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            checkGlyph.setTypeface(appFont, Typeface.BOLD);
            LinearLayout.LayoutParams checkParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkParams.rightMargin =
                    (int)
                            TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 12f, activity.getResources().getDisplayMetrics());
            checkGlyph.setLayoutParams(checkParams);
            stack.addView(checkGlyph);

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives the text column the space left after the bar and check
            // mark, so long text wraps inside the banner.
            texts.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView headline = new TextView(activity);
            headline.setText(titleText);
            // The title and body colors here are fixed; only the bar and the check mark follow the
            // accent.
            headline.setTextColor(0xFFF4F8FC);
            headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            headline.setTypeface(appFont, Typeface.BOLD);
            TextView subtitle = new TextView(activity);
            subtitle.setText(bodyText);
            subtitle.setTextColor(0xFF9CAEBD);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            subtitle.setTypeface(appFont);
            texts.addView(headline);
            texts.addView(subtitle);
            stack.addView(texts);
        } else {
            // Default style: accent-tinted circle + check, accent-color title + muted body.
            FrameLayout badge = new FrameLayout(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Alpha 0x26 (38 of 255, about 15%) gives a faint accent tint behind the check mark.
            circle.setColor(Color.argb(0x26, accentR, accentG, accentB));
            badge.setBackground(circle);
            // A 36 dp square; equal sides with the OVAL shape make the background a circle.
            int badgeSize =
                    (int)
                            TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 36f, activity.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams badgeParams =
                    new LinearLayout.LayoutParams(badgeSize, badgeSize);
            badgeParams.rightMargin =
                    (int)
                            TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 12f, activity.getResources().getDisplayMetrics());
            badge.setLayoutParams(badgeParams);

            TextView checkGlyph = new TextView(activity);
            checkGlyph.setText("\u2713");
            checkGlyph.setTextColor(accent);
            checkGlyph.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            checkGlyph.setTypeface(appFont, Typeface.BOLD);
            FrameLayout.LayoutParams checkParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkParams.gravity = Gravity.CENTER;
            checkGlyph.setLayoutParams(checkParams);
            badge.addView(checkGlyph);
            stack.addView(badge);

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView headline = new TextView(activity);
            headline.setText(titleText);
            headline.setTextColor(accent);
            headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            headline.setTypeface(appFont, Typeface.BOLD);
            TextView subtitle = new TextView(activity);
            subtitle.setText(bodyText);
            subtitle.setTextColor(mutedTextColor);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            subtitle.setTypeface(appFont);
            texts.addView(headline);
            texts.addView(subtitle);
            stack.addView(texts);
        }

        // 340 dp unless that exceeds the decor width minus 32 dp; e.g. a 600 px decor at density
        // 2.0 gives maxWidth 536, so 680 px becomes 536 px. A maxWidth of 0 or less keeps 340 dp.
        int width =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 340f, activity.getResources().getDisplayMetrics());
        int maxWidth =
                decorView.getWidth()
                        - (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 32f, activity.getResources().getDisplayMetrics());
        if (width > maxWidth && maxWidth > 0) width = maxWidth;

        // Top inset: largest of system window inset, display cutout, visible frame and status bar height.
        int topInset = 0;
        // Each source has its own try, so one failure doesn't skip the others, and the largest
        // value is kept.
        try {
            android.view.WindowInsets rootInsets = decorView.getRootWindowInsets();
            if (rootInsets != null) {
                topInset = Math.max(0, rootInsets.getSystemWindowInsetTop());
                // Display cutouts exist only from API 28, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    android.view.DisplayCutout cutout = rootInsets.getDisplayCutout();
                    if (cutout != null) topInset = Math.max(topInset, cutout.getSafeInsetTop());
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // visibleFrame.top is where the area left uncovered by system decorations begins.
            topInset = Math.max(topInset, visibleFrame.top);
        } catch (Throwable ignored) {
        }
        try {
            // Looks up the platform status-bar height by name; getIdentifier returns 0 when it
            // isn't found, which skips this source.
            int statusBarResId =
                    activity
                            .getResources()
                            .getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarResId > 0)
                topInset =
                        Math.max(
                                topInset, activity.getResources().getDimensionPixelSize(statusBarResId));
        } catch (Throwable ignored) {
        }
        // A 24 dp floor keeps the banner off the very top edge when every source reports 0.
        topInset =
                Math.max(
                        topInset,
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        24f,
                                        activity.getResources().getDisplayMetrics()));
        // Example: topInset 48 px at density 2.0 gives y = 48 + 32 = 80 px.
        int y =
                topInset
                        + (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 16f, activity.getResources().getDisplayMetrics());

        // Not focusable, so the screen below keeps input focus.
        PopupWindow window = new PopupWindow(stack, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With clipping off, the window is placed at the given offset without being pushed back
        // inside the screen bounds.
        window.setClippingEnabled(false);
        // Not touchable, so taps pass through to the screen below.
        window.setTouchable(false);
        window.setOutsideTouchable(true);
        window.setElevation(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8f, activity.getResources().getDisplayMetrics()));
        // Stored before showing so that a newer build can dismiss this one.
        popupWindow = window;

        // Starts invisible for the 300 ms fade-in.
        stack.setAlpha(0f);
        try {
            window.showAtLocation(decorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
        } catch (Throwable ignored) {
            // If showing throws, the fade-in and auto-dismiss are skipped.
            return;
        }

        stack.animate().alpha(1f).setDuration(300).start();

        // The 3000 ms delay starts with the fade-in, so the banner is fully visible for about 2.7
        // s before a 300 ms fade-out.
        stack.postDelayed(
                () -> {
                    // Skips a banner that a newer build has already dismissed.
                    if (!window.isShowing()) return;
                    stack.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .withEndAction(
                                    () -> {
                                        try {
                                            if (window.isShowing()) window.dismiss();
                                        } catch (Throwable ignored) {
                                        }
                                        // The identity check stops this older window's end action
                                        // from clearing a newer banner's reference.
                                        if (popupWindow == window) popupWindow = null;
                                    })
                            .start();
                },
                3000);
    }
}
