/*
 * Shows a full-screen loading overlay for an Activity. The overlay is built from an inflated
 * layout, and its spinner image and progress ring are tinted from CzSdk.authTheme or from built-in
 * fallback colors. One shared instance per Activity is kept in a static field, and getInstance
 * replaces it when a different Activity asks. show() chooses where to attach the overlay: a
 * separate WindowManager window when a PopupWindow is set, the Activity's content frame otherwise,
 * and a WindowManager window as the last resort. hide() undoes whichever attachment the attached
 * flag records, and both methods post their work to the UI thread.
 */
package com.lib.czsdk;

import app.auth.AnimIds;
import app.auth.LayoutIds;
import app.auth.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView {

    /**
     * Holds the shared overlay. destroy() resets it to null, so the next getInstance call builds a
     * fresh one.
     */
    public static LoadingView instance;

    public Activity activity;
    public View rootView;
    public ImageView loadingImage;
    public Animation spinAnimation;

    /**
     * True only while rootView was added through WindowManager by showWindow(), not as a child of
     * contentParent. hide() uses it to decide whether to call removeView on the window manager.
     */
    public boolean attached = false;
    public ViewGroup contentParent;
    /**
     * When non-null, show() places the overlay in a separate window and turns off the popup's
     * focus and outside touches while loading.
     */
    public PopupWindow popup;
    public ProgressBar progressBar;

    public static LoadingView getInstance(Activity activity) {
        // Compares by identity. The same Activity reuses the inflated view, and any other Activity
        // replaces the shared instance with a new one.
        if (instance == null || instance.activity != activity) {
            instance = new LoadingView(activity);
        }
        return instance;
    }

    public static LoadingView getInstance(Activity activity, PopupWindow popupWindow) {
        LoadingView loadingView = getInstance(activity);
        // Overwrites popup on every call, null included, so the last caller decides which attach
        // path show() takes.
        loadingView.popup = popupWindow;
        return loadingView;
    }

    public LoadingView(Activity activity) {
        this.activity = activity;
        inflateView();
    }

    public final void applyTheme() {
        // inflateView() may have failed and left rootView null, so theming is skipped.
        if (rootView == null) return;

        int accentColor = CzSdk.authTheme != null ? CzSdk.authTheme.accentColor() : 0xFFFFB60C;
        // The ring style shows the progress bar instead of the spinning image
        int style = CzAuthTheme.LOADING_CLASSIC;
        // Any value other than LOADING_RING falls back to the image style.
        if (CzSdk.authTheme != null) {
            style = CzSdk.authTheme.loadingStyle() == CzAuthTheme.LOADING_RING
                    ? CzAuthTheme.LOADING_RING : CzAuthTheme.LOADING_CLASSIC;
        }

        if (loadingImage != null) {
            loadingImage.setVisibility(style == CzAuthTheme.LOADING_CLASSIC ? View.VISIBLE : View.GONE);
            loadingImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        if (progressBar != null) {
            progressBar.setVisibility(style == CzAuthTheme.LOADING_RING ? View.VISIBLE : View.GONE);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(accentColor));
        }

        TextView progressText = rootView.findViewById(ViewIds.loadingText);
        if (progressText != null) {
            progressText.setTextColor(accentColor);
        }

        View card = rootView.findViewById(ViewIds.loadingCard);
        if (card != null) {
            // Dimensions are given in dp and converted with density. For example, with density 2.0
            // the fallback radius of 14 becomes 28 px and the 1 dp stroke becomes 2 px.
            float density = activity.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(CzSdk.authTheme != null ? CzSdk.authTheme.surfaceColor() : 0xF21C1C2E);
            background.setCornerRadius((CzSdk.authTheme != null ? CzSdk.authTheme.cornerRadiusDp() : 14) * density);
            background.setStroke((int) (density * 1f), CzSdk.authTheme != null ? CzSdk.authTheme.strokeColor() : 0x80FFB60C);
            card.setBackground(background);
        }
    }

    public final void inflateView() {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with no parent, so the layout root's own params are not applied. show() and
            // showWindow() supply full-screen MATCH_PARENT params instead.
            rootView = inflater.inflate(LayoutIds.loadingLayout, null);

            loadingImage = rootView.findViewById(ViewIds.loadingImage);
            progressBar = rootView.findViewById(ViewIds.loadingProgress);

            // Load animation
            spinAnimation = AnimationUtils.loadAnimation(activity, AnimIds.loadingAnimation);

            // The Activity's content frame, used as the in-window attach point when no popup is
            // set.
            contentParent = activity.findViewById(android.R.id.content);
            applyTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        // Runs before the references are cleared, while activity and rootView are still set.
        hide();
        instance = null;
        activity = null;
        rootView = null;
        loadingImage = null;
        spinAnimation = null;
        contentParent = null;
        popup = null;
        attached = false;
    }

    public final void showWindow() {
        try {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // Full-screen application window that does not take focus, passes touches outside it
            // through, and lays out over the whole screen. The translucent pixel format lets
            // transparent parts of the layout show what lies underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            rootView.setVisibility(View.VISIBLE);
            wm.addView(rootView, params);
            // Set only after addView returns, so hide() calls removeView only for a view the
            // window manager actually holds.
            attached = true;
            if (loadingImage != null && spinAnimation != null) {
                loadingImage.startAnimation(spinAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (activity == null || rootView == null) return;

        activity.runOnUiThread(() -> {
            try {
                // Runs inline because this block is already on the UI thread. Any earlier
                // attachment is therefore removed before the view is added again, so it is not
                // added twice.
                hide();
                applyTheme();
                if (popup != null) {
                    showWindow();
                    // Stops the popup from reacting to outside touches or taking focus while
                    // loading. hide() restores both. A showing popup takes them on update().
                    popup.setOutsideTouchable(false);
                    popup.setFocusable(false);
                    popup.update();
                } else if (contentParent != null) {
                    ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    contentParent.addView(rootView, lp);
                    rootView.setVisibility(View.VISIBLE);

                    if (loadingImage != null && spinAnimation != null) {
                        loadingImage.startAnimation(spinAnimation);
                    }
                } else {
                    showWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Fallback when attaching to the popup or the content frame throws: the overlay is
                // retried as a standalone window.
                showWindow();
            }
        });
    }

    public void hide() {
        if (activity == null || rootView == null) return;

        activity.runOnUiThread(() -> {
            try {
                if (loadingImage != null) {
                    loadingImage.clearAnimation();
                }
                // Hidden before removal, so isShowing() reports false even if the removal below
                // throws.
                rootView.setVisibility(View.GONE);
                if (attached) {
                    try {
                        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        wm.removeView(rootView);
                        attached = false;
                    } catch (Exception ignored) { }
                } else if (rootView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) rootView.getParent();
                    parent.removeView(rootView);
                }
                if (popup != null) {
                    popup.setOutsideTouchable(true);
                    popup.setFocusable(true);
                    popup.update();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public boolean isShowing() {
        // Being visible is not enough: the view must also be attached, either to a parent or
        // through the window manager.
        return rootView != null && rootView.getVisibility() == View.VISIBLE && (rootView.getParent() != null || attached);
    }
}
