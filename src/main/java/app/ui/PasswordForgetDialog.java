/*
 * Shows an untitled dialog with a transparent background, an input field, and send and cancel
 * buttons. The caller sets sendListener before the dialog is created and reads passwordInput from
 * inside that handler. onCreateDialog binds the listener and looks up the field at creation.
 * Cancel only dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class PasswordForgetDialog extends DialogFragment {
    public View.OnClickListener sendListener;

    /**
     * Exposed so the send handler can read the entered text; it stays null until onCreateDialog
     * runs.
     */
    public EditText passwordInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.cp_dialog__password_forget_dialog);

        passwordInput = (EditText) dialog.findViewById(R.id.passwordForgetEdit);
        // Bound only at creation; if sendListener is still null then, the send button gets no
        // action.
        dialog.findViewById(R.id.passwordForgetSendButton).setOnClickListener(sendListener);
        dialog.findViewById(R.id.passwordForgetCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordForgetDialog.this.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
