// Stand-in for the TWS UI's loading dialog: a plain AlertDialog with a message.
package android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TwsLottieDialog extends AlertDialog {
    protected TwsLottieDialog(Context context) {
        super(context);
    }

    public static TwsLottieDialog show(Context context, CharSequence message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        TwsLottieDialog dialog = new TwsLottieDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
