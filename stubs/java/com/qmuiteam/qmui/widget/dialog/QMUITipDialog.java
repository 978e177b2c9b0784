// Stand-in for the QMUI library (served by no registry): a small dialog with a tip word, and a
// spinner when it is a loading tip.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builder puts the tip word in a padded row, after a stock ProgressBar when loading, unlike QMUI's
 * own themed tip layout and loading view.
 */
public class QMUITipDialog extends Dialog {
    public QMUITipDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;

        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private String tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(String tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setPadding(32, 32, 32, 32);
            if (iconType == ICON_TYPE_LOADING) {
                layout.addView(new ProgressBar(context));
            }
            TextView word = new TextView(context);
            word.setText(tipWord);
            layout.addView(word);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
