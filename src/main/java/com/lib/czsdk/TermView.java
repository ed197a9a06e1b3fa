/*
 * Wires the close control of a terms screen shown in a PopupWindow; tapping it dismisses the popup
 * if the popup is showing.
 */
package com.lib.czsdk;

import app.auth.ViewIds;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class TermView {

    public final View contentView;
    public final PopupWindow popup;
    public ImageView closeButton;

    public TermView(PopupWindow popup, View contentView, Activity activity) {
        this.contentView = contentView;
        this.popup = popup;
        bindViews();
        setupListeners();
    }

    public final void bindViews() {
        // The layout's back button acts as the close control. It may be absent, in which case no
        // listener is set.
        closeButton = contentView.findViewById(ViewIds.backButton);
    }

    public final void setupListeners() {
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClick);
        }
    }

    public final void onCloseClick(View v) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
