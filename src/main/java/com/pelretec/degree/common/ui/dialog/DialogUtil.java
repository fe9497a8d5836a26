package com.pelretec.degree.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretec.degree.R;

import java.util.List;

/**
 * Toasts and the app's dialogs. An instance tracks one waiting dialog and one view dialog, so
 * their dismiss methods close what this instance showed; dismissing when nothing is showing does
 * nothing. Nothing is shown for an activity that is finishing.
 */
public class DialogUtil {

    /**
     * Left and right buttons of a dialog. The dialog is dismissed before either is called.
     */
    public interface ButtonClickListener {
        void OnLeftButtonClick();

        void OnRightButtonClick();
    }

    /**
     * Called with the tapped row's position, after the list dialog is dismissed.
     */
    public interface ListItemClickListener {
        void onItemClick(int position);
    }

    private Dialog waitingDialog;
    private Dialog viewDialog;

    /**
     * isLong picks Toast.LENGTH_LONG, otherwise LENGTH_SHORT. May be called from any thread (the
     * network layer calls it from its worker thread); the toast is shown on the main thread.
     */
    public void showToast(final Context context, final String message, final boolean isLong) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, message, isLong);
                }
            });
            return;
        }
        Toast.makeText(context.getApplicationContext(), message,
                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context context, int resId, boolean isLong) {
        showToast(context, context.getString(resId), isLong);
    }

    /**
     * Back cancels this waiting dialog, so one left up by its caller cannot trap the user.
     */
    public void showWaitingDialog(Context context, String message) {
        showWaiting(context, message, true);
    }

    public void showWaitingDialog(Context context, int resId, boolean cancelable) {
        showWaiting(context, context.getString(resId), cancelable);
    }

    public void dismissWaitingDialog() {
        dismiss(waitingDialog);
        waitingDialog = null;
    }

    /**
     * A message dialog with two buttons and no title. Back closes it without calling the
     * listener.
     */
    public void showDialog(Context context, String leftText, String rightText,
            ButtonClickListener listener, String message) {
        Dialog dialog = createDialog(context, null, message, null, leftText, rightText, listener);
        show(context, dialog);
    }

    /**
     * Same as createListDialog, with a listener for Back or a tap outside.
     */
    public void showListDialog(Context context, CharSequence title, String leftText,
            String rightText, ButtonClickListener buttonListener, List<String> items,
            ListItemClickListener itemListener, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = createListDialog(context, title, leftText, rightText, buttonListener,
                items, itemListener);
        dialog.setOnCancelListener(cancelListener);
    }

    /**
     * Builds and shows a dialog listing the items; buttons appear only for non-null texts.
     * Returns the dialog.
     */
    public Dialog createListDialog(Context context, CharSequence title, String leftText,
            String rightText, ButtonClickListener buttonListener, List<String> items,
            final ListItemClickListener itemListener) {
        ListView listView = (ListView) View.inflate(context, R.layout.common_alert_dialog_select, null);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.common_alert_dialog_select_item,
                R.id.iknow_alert_dialog_select_item_text, items));
        final Dialog dialog = createDialog(context, title, null, listView, leftText, rightText,
                buttonListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss(dialog);
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });
        show(context, dialog);
        return dialog;
    }

    /**
     * Shows the view in a dialog (title and buttons only when non-null), replacing the view
     * dialog this instance showed before.
     */
    public void showViewDialog(Context context, CharSequence title, String leftText,
            String rightText, ButtonClickListener buttonListener, View view, boolean cancelable,
            boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        dismissViewDialog();
        Dialog dialog = createDialog(context, title, null, view, leftText, rightText, buttonListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        if (show(context, dialog)) {
            viewDialog = dialog;
        }
    }

    public void dismissViewDialog() {
        dismiss(viewDialog);
        viewDialog = null;
    }

    private void showWaiting(Context context, String message, boolean cancelable) {
        dismissWaitingDialog();
        Dialog dialog = new Dialog(context, R.style.common_alert_dialog_theme_transparent);
        dialog.setContentView(R.layout.common_alert_dialog_waiting);
        ((TextView) dialog.findViewById(R.id.iknow_alert_dialog_waiting_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (show(context, dialog)) {
            waitingDialog = dialog;
        }
    }

    /**
     * Fills common_alert_dialog_custom: each part (title, message, custom view, buttons) is hidden
     * when its argument is null.
     */
    private Dialog createDialog(Context context, CharSequence title, String message, View content,
            String leftText, String rightText, final ButtonClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.common_alert_dialog_theme);
        dialog.setContentView(R.layout.common_alert_dialog_custom);

        if (title != null) {
            ((TextView) dialog.findViewById(R.id.iknow_alert_dialog_title_text)).setText(title);
        } else {
            dialog.findViewById(R.id.iknow_alert_dialog_title_template).setVisibility(View.GONE);
        }

        TextView messageView = (TextView) dialog.findViewById(R.id.iknow_alert_dialog_content_message);
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        FrameLayout contentPanel = (FrameLayout) dialog.findViewById(R.id.iknow_alert_dialog_custom_content);
        if (content != null) {
            contentPanel.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            contentPanel.setVisibility(View.GONE);
        }

        Button leftButton = (Button) dialog.findViewById(R.id.iknow_alert_dialog_button1);
        Button rightButton = (Button) dialog.findViewById(R.id.iknow_alert_dialog_button2);
        if (leftText != null) {
            leftButton.setText(leftText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(dialog);
                    if (listener != null) {
                        listener.OnLeftButtonClick();
                    }
                }
            });
        } else {
            leftButton.setVisibility(View.GONE);
        }
        if (rightText != null) {
            rightButton.setText(rightText);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(dialog);
                    if (listener != null) {
                        listener.OnRightButtonClick();
                    }
                }
            });
        } else {
            rightButton.setVisibility(View.GONE);
        }
        // The divider only sits between two buttons.
        if (leftText == null || rightText == null) {
            dialog.findViewById(R.id.btn_group_line).setVisibility(View.GONE);
        }
        if (leftText == null && rightText == null) {
            dialog.findViewById(R.id.iknow_alert_dialog_button_panel).setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Returns false, without showing, when the activity is finishing or its window is gone.
     */
    private boolean show(Context context, Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        try {
            dialog.show();
            return true;
        } catch (WindowManager.BadTokenException e) {
            return false;
        }
    }

    private void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity's window is already gone, and the dialog with it
            }
        }
    }
}
