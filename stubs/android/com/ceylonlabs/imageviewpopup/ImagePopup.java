// Stand-in for the ImageViewPopup library (com.ceylonlabs.imageviewpopup), written from this project's callers.
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows an image in a dialog, full screen or at the given window size, on the given background.
 * Set the options, then initiatePopup or initiatePopupWithPicasso, then viewPopup.
 */
public class ImagePopup {
    private final Context context;
    private int windowWidth, windowHeight, backgroundColor;
    private boolean fullScreen, hideCloseIcon, imageOnClickClose;
    private Dialog dialog;
    private ImageView imageView;

    public ImagePopup(Context context) {
        this.context = context;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    public void initiatePopup(Drawable drawable) {
        createDialog();
        imageView.setImageDrawable(drawable);
    }

    /**
     * The image at the URL, loaded with Picasso.
     */
    public void initiatePopupWithPicasso(String url) {
        createDialog();
        Picasso.with(context).load(url).into(imageView);
    }

    public void viewPopup() {
        dialog.show();
    }

    private void createDialog() {
        dialog = fullScreen ? new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(backgroundColor);
        imageView = new ImageView(context);
        if (imageOnClickClose) {
            imageView.setOnClickListener(close);
        }
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!hideCloseIcon) {
            ImageView closeIcon = new ImageView(context);
            closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeIcon.setOnClickListener(close);
            layout.addView(closeIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        dialog.setContentView(layout);
        if (!fullScreen) {
            dialog.getWindow().setLayout(windowWidth, windowHeight);
        }
    }
}
