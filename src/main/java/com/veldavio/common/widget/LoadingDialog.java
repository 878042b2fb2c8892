/*
 * Builds a dialog whose whole content is made in code: a rounded, translucent dark panel holding a
 * spinner and a TextView that starts hidden. The text and its visibility are set separately, so a
 * caller sets the text with setMessage and then calls showMessage to make it appear; hideMessage
 * hides the text without clearing it, and a later showMessage shows the same text again.
 */
package com.veldavio.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small loading dialog: a spinner and an optional message under it.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp in pixels, used on all four sides of the panel; the message's top gap is half of
        // it, 8dp.
        int padding = (int) (16 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB colour: black with alpha 0xCC, which is 204 of 255, so the panel is about 80%
        // opaque.
        background.setColor(0xCC000000);
        // The corner radius scales with density as well: 8dp, 16px at density 2.0.
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        // The spinner is always shown; only the message below it can be hidden.
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);

        setContentView(content);
        // A transparent window background lets only the rounded panel show, not the dialog's
        // default window frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setMessage(String message) {
        // Changing the text does not change visibility, so while the message is hidden the new
        // text stays unseen.
        messageView.setText(message);
    }

    public void showMessage() {
        messageView.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
    }
}
