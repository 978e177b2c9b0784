/*
 * Builds a modal result dialog from an inflated layout that holds an icon, a title, a message and
 * one button. The Builder creates the dialog and inflates its views at once. Its chained setters
 * write straight into those views, and create wires the button and returns the dialog. The back
 * key cancels the dialog, but touches outside it do not.
 */
package com.welleza.faceswap;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

public class ScoreDialog extends Dialog {
    /**
     * Private, so instances come only from Builder, which always passes the AppCompat dialog
     * theme.
     */
    private ScoreDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        /**
         * Each Builder owns exactly one dialog; calling create again returns the same instance
         * with its listener re-wired.
         */
        private ScoreDialog mDialog;
        private View mLayout;

        private RoundedImageView mIcon;
        private TextView mTitle;
        private TextView mMessage;
        private Button mButton;

        private View.OnClickListener mButtonClickListener;

        public Builder(Context context) {
            mDialog = new ScoreDialog(context, R.style.Theme_AppCompat_Dialog);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent with attachToRoot false returns the layout root itself, so it can be
            // handed to the dialog, filling the width and wrapping the height.
            mLayout = inflater.inflate(R.layout.score_result_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mMessage = mLayout.findViewById(R.id.dialog_message);
            mButton = mLayout.findViewById(R.id.dialog_button);
        }

        public Builder setIcon(int id) {
            mIcon.setImageResource(id);
            return this;
        }

        public Builder setIcon(Bitmap bitmap) {
            mIcon.setImageBitmap(bitmap);
            return this;
        }

        public Builder setTitle(@NonNull  String title) {
            mTitle.setText(title);
            // The title is made visible only when a title is set.
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(@NonNull  String message) {
            mMessage.setText(message);
            return this;
        }

        public Builder setButton(@NonNull String content, View.OnClickListener listener) {
            mButton.setText(content);
            // The listener is only stored here and attached in create, so setButton has to run
            // before create to take effect.
            mButtonClickListener = listener;
            return this;
        }

        public ScoreDialog create() {
            // Dismisses before forwarding the click. If setButton was never called the tap only
            // dismisses.
            mButton.setOnClickListener(v -> {
                mDialog.dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick(v);
                }
            });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back press still cancels, but a tap outside the dialog leaves it open.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
