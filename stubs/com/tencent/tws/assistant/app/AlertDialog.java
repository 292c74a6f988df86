// Stand-in for the TWS UI's alert dialog: a message above a row of bottom buttons, one TextView an item;
// a tap closes the dialog and calls the listener with the item's index.
package com.tencent.tws.assistant.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Dialog {
    private final LinearLayout bottomButtons;

    AlertDialog(Context context, CharSequence message, String[] items, final DialogInterface.OnClickListener listener) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        root.addView(messageView);
        bottomButtons = new LinearLayout(context);
        for (int i = 0; items != null && i < items.length; i++) {
            final int which = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
            });
            bottomButtons.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bottomButtons);
        setContentView(root);
    }

    public ViewGroup getBottomButtons() {
        return bottomButtons;
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private String[] items;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context, boolean bottomStyle) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setBottomButtonItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        public AlertDialog show(boolean animate) {
            AlertDialog dialog = new AlertDialog(context, message, items, listener);
            dialog.show();
            return dialog;
        }
    }
}
