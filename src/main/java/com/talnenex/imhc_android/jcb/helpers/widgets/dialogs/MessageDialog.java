/*
 * Wraps an Android Dialog built from R.layout.dialog_message and finds all of its views once, in
 * the constructor. Setters change views or flags at once, but the button rows and the
 * cancel-on-outside rule are only applied in show, so those setters must be called before show. A
 * text or icon setter makes its button visible, and show then shows each row that has a visible
 * button. Button taps run only the caller's listener; the dialog stays open unless that listener
 * calls dismiss.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenex.imhc_android.R;

/**
 * Message dialog with a title bar (icon, title, close cross), a message and one of three button
 * rows: a single text button, two text buttons, or two icon buttons (check and exit). A row is
 * shown only when its setters were called.
 */
public class MessageDialog {

    private final Dialog dialog;
    private final View contentView;
    private final View header;
    private final ImageView icon;
    private final ImageView close;
    private final TextView title;
    private final TextView message;
    private final ViewGroup singleRow, textRow, iconRow;
    private final Button singleButton, positiveButton, negativeButton;
    private final ImageButton positiveIcon, negativeIcon;

    /**
     * Defaults to true, so rows with set buttons are shown unless setShowButton(false) is called.
     */
    private boolean showButton = true;
    /**
     * Read by the key listener each time back is pressed, so changing it takes effect even while
     * the dialog is showing.
     */
    private boolean backCancelable = true;
    /** Follows backCancelable until setOutsideCancelable is called. */
    private Boolean outsideCancelable;

    private MessageDialog(Activity activity) {
        dialog = new Dialog(activity);
        // Must be called before setContentView, which Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        if (dialog.getWindow() != null) {
            // Removes the window's default background so that only the layout draws one.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The back key is handled here, so outside touches can be allowed on their own.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Returning true consumes back and keeps the dialog up; returning false lets the
                // dialog's own handling cancel it, since show makes it cancelable.
                return keyCode == KeyEvent.KEYCODE_BACK && !backCancelable;
            }
        });

        contentView = dialog.findViewById(R.id.message_dialog_root);
        header = dialog.findViewById(R.id.message_dialog_header);
        icon = (ImageView) dialog.findViewById(R.id.message_dialog_icon);
        close = (ImageView) dialog.findViewById(R.id.message_dialog_close);
        title = (TextView) dialog.findViewById(R.id.message_dialog_title);
        message = (TextView) dialog.findViewById(R.id.message_dialog_message);
        singleRow = (ViewGroup) dialog.findViewById(R.id.message_dialog_single_row);
        textRow = (ViewGroup) dialog.findViewById(R.id.message_dialog_text_row);
        iconRow = (ViewGroup) dialog.findViewById(R.id.message_dialog_icon_row);
        singleButton = (Button) dialog.findViewById(R.id.message_dialog_single_button);
        positiveButton = (Button) dialog.findViewById(R.id.message_dialog_positive_button);
        negativeButton = (Button) dialog.findViewById(R.id.message_dialog_negative_button);
        positiveIcon = (ImageButton) dialog.findViewById(R.id.message_dialog_positive_icon);
        negativeIcon = (ImageButton) dialog.findViewById(R.id.message_dialog_negative_icon);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss rather than cancel, so the dialog's cancel callbacks do not run.
                dialog.dismiss();
            }
        });
    }

    public static MessageDialog create(Activity activity) {
        // Each call builds a new Dialog; instances share nothing.
        return new MessageDialog(activity);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setMessageText(String text) {
        message.setText(text);
    }

    /**
     * View.VISIBLE (0) shows the title bar's icon; it is hidden by default.
     */
    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    /**
     * Extra space above and below the message, in pixels.
     */
    public void setMessagePadding(int padding) {
        // Only the top and bottom padding change; the left and right padding are kept.
        message.setPadding(message.getPaddingLeft(), padding, message.getPaddingRight(), padding);
    }

    public void setShowHeader(boolean show) {
        header.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * false hides every button row.
     */
    public void setShowButton(boolean show) {
        showButton = show;
    }

    /**
     * The close cross in the title bar, hidden by default. Tapping it dismisses the dialog.
     */
    public void setShowClose(boolean show) {
        close.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackCancelable(boolean cancelable) {
        backCancelable = cancelable;
    }

    public void setOutsideCancelable(boolean cancelable) {
        outsideCancelable = cancelable;
    }

    public void setSingleButtonText(String text) {
        showWithText(singleButton, text);
    }

    public void setSingleButtonListener(View.OnClickListener listener) {
        // Only the single text button gets this listener; there is no icon counterpart.
        singleButton.setOnClickListener(listener);
    }

    public void setPositiveButtonText(String text) {
        showWithText(positiveButton, text);
    }

    public void setNegativeButtonText(String text) {
        showWithText(negativeButton, text);
    }

    public void setPositiveIcon(Drawable drawable) {
        positiveIcon.setImageDrawable(drawable);
        // Making the icon visible is what lets show display the icon row.
        positiveIcon.setVisibility(View.VISIBLE);
    }

    public void setNegativeIcon(Drawable drawable) {
        negativeIcon.setImageDrawable(drawable);
        negativeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Listener of the positive text button and of the positive (check) icon button.
     */
    public void setPositiveButtonListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        positiveIcon.setOnClickListener(listener);
    }

    /**
     * Listener of the negative text button and of the negative (exit) icon button.
     */
    public void setNegativeButtonListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        negativeIcon.setOnClickListener(listener);
    }

    /**
     * The dialog's root view, available before show().
     */
    public View getContentView() {
        return contentView;
    }

    public void show() {
        showRow(singleRow);
        showRow(textRow);
        showRow(iconRow);
        // Always cancelable; blocking back is left to the key listener, and outside touches to the
        // next line.
        dialog.setCancelable(true);
        // For example, setBackCancelable(false) alone turns off both back and outside touches,
        // while setOutsideCancelable(true) as well turns outside touches back on and still blocks
        // back.
        dialog.setCanceledOnTouchOutside(outsideCancelable != null ? outsideCancelable : backCancelable);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void showWithText(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * A row is shown when buttons are on and at least one of its buttons was set.
     */
    private void showRow(ViewGroup row) {
        boolean anySet = false;
        for (int i = 0; i < row.getChildCount(); i++) {
            // A child counts as set when it is VISIBLE, so a button that the layout itself makes
            // visible would count as set without any setter.
            anySet |= row.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        // Rows are re-evaluated on every show, so the setters can change them before showing
        // again.
        row.setVisibility(showButton && anySet ? View.VISIBLE : View.GONE);
    }
}
