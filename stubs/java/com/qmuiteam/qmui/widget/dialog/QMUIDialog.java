// Stand-in for the QMUI library (served by no registry): a plain dialog with a title, a message
// or a list of items, and a row of action buttons, built from ordinary views.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {
    private final LinearLayout content;

    public QMUIDialog(Context context, int themeResId) {
        super(context, themeResId);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(48, 32, 48, 32);
        setContentView(content);
    }

    private TextView addText(String text, float size) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setPadding(0, 16, 0, 16);
        content.addView(view);
        return view;
    }

    public static class MessageDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        private final List<String> actionNames = new ArrayList<>();
        private final List<QMUIDialogAction.ActionListener> actionListeners = new ArrayList<>();

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder addAction(String name, QMUIDialogAction.ActionListener listener) {
            return addAction(0, name, 0, listener);
        }

        /**
         * The icon and prop arguments are ignored in this stub, so every action is a plain button
         * with its name. In QMUI the icon is drawn with the action, and prop picks the action's
         * style, such as negative.
         */
        public MessageDialogBuilder addAction(int iconRes, String name, int prop,
                                              QMUIDialogAction.ActionListener listener) {
            actionNames.add(name);
            actionListeners.add(listener);
            return this;
        }

        public QMUIDialog create(int style) {
            final QMUIDialog dialog = new QMUIDialog(context, style);
            if (title != null) {
                dialog.addText(title, 20);
            }
            if (message != null) {
                dialog.addText(message, 16);
            }
            LinearLayout actions = new LinearLayout(context);
            for (int i = 0; i < actionNames.size(); i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(actionNames.get(i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListeners.get(index).onClick(dialog, index);
                    }
                });
                actions.addView(button);
            }
            dialog.content.addView(actions);
            return dialog;
        }
    }

    public static class CheckableDialogBuilder {
        private final Context context;
        private String[] items = new String[0];
        private DialogInterface.OnClickListener listener;

        public CheckableDialogBuilder(Context context) {
            this.context = context;
        }

        public CheckableDialogBuilder addItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        public QMUIDialog create(int style) {
            final QMUIDialog dialog = new QMUIDialog(context, style);
            for (int i = 0; i < items.length; i++) {
                final int which = i;
                dialog.addText(items[i], 18).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, which);
                    }
                });
            }
            return dialog;
        }
    }
}
