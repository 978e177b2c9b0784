package com.welleza.faceswap;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while the server works; it can't be cancelled, only dismissed by the
 * caller.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("Processing...");
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
    }
}
