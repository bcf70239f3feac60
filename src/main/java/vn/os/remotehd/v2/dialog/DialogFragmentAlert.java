/*
 * Shows a one-message alert as a support DialogFragment with an OK button and, when
 * hasNegativeButton is set, a Cancel button from a second layout. Configuration goes into plain
 * fields through newInstance, the three-argument constructor or the setters. It must be in place
 * before the framework calls onCreateView, which reads those fields to choose the layout and fill
 * the text. onCreateDialog strips the title, makes the window non-focusable and full-screen
 * immersive, and clears the background. onClick reports the pressed button to the
 * OnDialogClickListener and then always dismisses.
 */
package vn.os.remotehd.v2.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import vn.os.remotehd.v2.R;

public class DialogFragmentAlert extends DialogFragment implements View.OnClickListener {
    private OnDialogClickListener onDialogCloseListener;
    private View customDialogView;
    boolean hasNegativeButton;
    String title;
    String message;

    public void setHasNegativeButton(boolean hasNegativeButton) {
        this.hasNegativeButton = hasNegativeButton;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * Builds an alert from a message, a button mode and a listener; a null listener is accepted
     * because onClick checks for it before each callback.
     */
    public static DialogFragmentAlert newInstance(String message, boolean hasNegativeButton, OnDialogClickListener listener) {
        DialogFragmentAlert alert = new DialogFragmentAlert();
        alert.setHasNegativeButton(hasNegativeButton);
        alert.setMessage(message);
        alert.seOnDialogCloseListener(listener);
        return alert;
    }

    /**
     * OK-only alert with no listener, so a click only dismisses it.
     */
    public static DialogFragmentAlert newInstance(String message) {
        return newInstance(message, false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout choice drives the button set: btn_alert_dialog_cancel is looked up only when
        // fragment_dialog_alert2 is used, so only that layout is expected to contain it.
        customDialogView = inflater.inflate(hasNegativeButton ? R.layout.fragment_dialog_alert2 : R.layout.fragment_dialog_alert, null);
        TextView tvTitle = (TextView) customDialogView.findViewById(R.id.tv_title);
        TextView lblText = (TextView) customDialogView.findViewById(R.id.lbl_alert_dialog_text);
        Button btnOK = (Button) customDialogView.findViewById(R.id.btn_alert_dialog_ok);
        btnOK.setOnClickListener(this);
        if (hasNegativeButton) {
            Button btnCancel = (Button) customDialogView.findViewById(R.id.btn_alert_dialog_cancel);
            btnCancel.setOnClickListener(this);
        }
        lblText.setText(message);
        return customDialogView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requesting the no-title feature works here because the dialog has no content yet; the
        // view from onCreateView is attached to it later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window does not take input focus, and the immersive flags below hide the status and
        // navigation bars and keep the layout full-screen while the alert shows.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    public DialogFragmentAlert() {
    }

    @SuppressLint("ValidFragment")
    public DialogFragmentAlert(String title, String message, boolean hasNegativeButton) {
        this.setHasNegativeButton(hasNegativeButton);
        this.setTitle(title);
        this.setMessage(message);
    }

    @Override
    public void onClick(View view) {
        // Every click ends in dismiss, even for an id not listed here, after the matching callback
        // runs if a listener exists.
        switch (view.getId()) {
            case R.id.btn_alert_dialog_cancel:
                if (onDialogCloseListener != null) {
                    onDialogCloseListener.onClickCancel();

                }
                break;
            case R.id.btn_alert_dialog_ok:
                if (onDialogCloseListener != null) {
                    onDialogCloseListener.onClickOk();

                }
                break;
        }
        this.dismiss();
    }

    /**
     * Sole setter for the click listener; newInstance also goes through it.
     */
    public void seOnDialogCloseListener(OnDialogClickListener listener) {
        this.onDialogCloseListener = listener;
    }

    public interface OnDialogClickListener {
        void onClickOk();

        void onClickCancel();

    }
}
