/*
 * Shows a non-cancelable, untitled dialog that asks whether to submit a test set, with a
 * transparent window background and themed button text. The caller must set submitListener before
 * the dialog is created, because onCreateDialog binds it to the submit text at that point. The
 * is_time_over argument, read while attaching, picks one of two setups. When time is over, only
 * submit and a time-up message remain. Otherwise cancel restarts the owning card's timer and
 * dismisses, which requires listener to be a TestSetCallbackAdapter.
 */
package app.courses.testset;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.home.TestSetCallbackAdapter;
import app.parser.AppUtils;
import app.theme.ThemeColors;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class TestSetSubmitDialog extends DialogFragment {
    /**
     * Bound to the submit text only inside onCreateDialog, so a value assigned after the dialog is
     * built is never attached.
     */
    public View.OnClickListener submitListener;

    public TextView messageText;
    public TextView submitText;
    public TextView cancelText;

    public View     divider;
    /**
     * Copied from the is_time_over argument on attach; false when the argument is absent.
     */
    public boolean  timeOver;
    /**
     * The cancel handler casts this to TestSetCallbackAdapter to reach the card fragment; the
     * interface itself declares no methods.
     */
    public SubmitListener listener;

    public interface SubmitListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        timeOver = getArguments().getBoolean("is_time_over", false);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Before API 23 the framework calls only this Activity overload, so the argument is read
        // here to set timeOver on every platform.
        if (AppUtils.isPreMarshmallow()) {
            timeOver = getArguments().getBoolean("is_time_over", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.cp_dialog__test_set_submit_dialog);

        messageText = (TextView) dialog.findViewById(R.id.testSetSubmitDialogText);
        submitText  = (TextView) dialog.findViewById(R.id.testSetSubmitText);
        cancelText  = (TextView) dialog.findViewById(R.id.testSetSubmitCancelText);
        divider     = dialog.findViewById(R.id.testSetSubmitTextDivider);

        // Back presses and outside touches cannot close the dialog, so the user must choose submit
        // or, while time remains, cancel.
        setCancelable(false);

        submitText.setOnClickListener(submitListener);

        // In the time-up case cancel and its divider are hidden and no cancel handler is set, so
        // submit is the only way out.
        if (timeOver) {
            cancelText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            messageText.setText(getString(R.string.msg_timeIsUp));
        } else {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card's timer is restarted before dismissing; when the fragment is null
                    // the restart is skipped and the dialog still closes.
                    TestSetCardFragment card = ((TestSetCallbackAdapter) listener).fragment;

                    if (card != null) {
                        card.startTimer();
                    }

                    dismiss();
                }
            });
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ThemeColors theme = new ThemeColors(getActivity().getApplicationContext());
        submitText.setTextColor(theme.pressedColorStates());
        cancelText.setTextColor(theme.pressedColorStates());

        return dialog;
    }
}
