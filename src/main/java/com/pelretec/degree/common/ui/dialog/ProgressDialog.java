package com.pelretec.degree.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog with a horizontal bar, for download progress.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    private ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Like android.app.ProgressDialog.show, but with a horizontal bar (max 100, progress 0).
     * Returns the dialog already showing.
     */
    public static ProgressDialog showHorizontal(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
