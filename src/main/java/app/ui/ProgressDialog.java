package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * 処理中のプログレスダイアログを表示するDialogFragmentです。<br>
 * 処理中画面をブロックできます。<br>
 */
public class ProgressDialog extends DialogFragment {

    /**
     * This is assigned in onStart, so it is null before the dialog starts.
     */
    public TextView messageView;

    /**
     * ProgressDialogのインスタンスを生成します。<br>
     *
     * @param titleId タイトル文言のリソースID (0の場合はタイトルなし)
     * @param messageId 処理メッセージのリソースID (0の場合は未設定)
     * @return ProgressDialogの新しいインスタンス
     */
    public static ProgressDialog newInstance(int titleId, int messageId) {
        ProgressDialog frag = new ProgressDialog();
        Bundle args = new Bundle();
        args.putInt("title_id", titleId);
        args.putInt("message_id", messageId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int titleId = getArguments().getInt("title_id");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.progress_dialog, null));

        if (titleId != 0) {
            builder.setTitle(titleId);
        }

        // Back and outside touches do not close this dialog. It must be dismissed from code.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        ProgressBar progress = (ProgressBar)getDialog().findViewById(R.id.progress);
        final int messageId = getArguments().getInt("message_id");
        messageView = (TextView)getDialog().findViewById(R.id.progress_message);

        // A message id of 0 leaves the layout's own text.
        if (messageId != 0) {
            CharSequence message = getText(messageId);
            messageView.setText(message);
        }
    }
}
