/*
 * Posts the reply typed in CommentReplyDialog to the server for the one comment it shows. The send
 * view is disabled and a progress dialog shown first. Both are undone on every exit: the
 * empty-text early return and the task callback. On 200 or 201 with a body, it collapses that
 * comment's replies in HomeCardDetailsActivity, clears the field, hides the keyboard and dismisses
 * the reply dialog. Other codes show a connection-error snackbar in the host layout.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.common.DismissHandler;
import app.api.loaders.ReplyPostTask;
import app.config.error.ConnectionFailedException;
import app.courses.model.Schedule;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReplyClickListener implements View.OnClickListener
{
    public final CommentReplyDialog replyDialog;

    public SendReplyClickListener(CommentReplyDialog replyDialog)
    {
        this.replyDialog = replyDialog;
    }

    @Override
    public void onClick(final View view)
    {
        // Blocks repeat taps while the request is in flight.
        view.setClickable(false);

        ProgressDialog dialog = ProgressDialog.newInstance(0,R.string.msg_scSendNow);
        dialog.show(replyDialog.getFragmentManager(), "ReplySendLoading");


        // DismissHandler closes the progress dialog when it receives a message; every exit below
        // sends one.
        final DismissHandler handler = new DismissHandler(dialog);
        String text = replyDialog.replyEditText.getText().toString();
        // Empty input still flashes the progress dialog, then closes it and re-enables the button
        // without sending.
        if ( text == null || text.isEmpty() )
        {
            handler.sendMessage(Message.obtain());
            view.setClickable(true);
            return;
        }

        JSONObject jsonData = new JSONObject();
        try { jsonData.put("text", text); }
        catch (JSONException je) { je.printStackTrace(); }

        // The reply targets the action id and the id of the single comment shown in the dialog.
        new ReplyPostTask(replyDialog.activity, replyDialog.actionId,
            replyDialog.comments.get(0).id, jsonData, null)
        {
            @Override
            public void onPostExecute(JSONObject result)
            {
                // The progress dialog closes and the button re-enables before the code is checked,
                // for success and failure alike.
                handler.sendMessage(Message.obtain());

                view.setClickable(true);
                int code = getResponseCode();

                if ( code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED )
                {
                    // A success code with no body stops here, leaving the text and the dialog in
                    // place.
                    if ( result == null )
                        return;

                    // The host activity must be a HomeCardDetailsActivity for the collapse call
                    // after this.
                    int commentId = ((Schedule) CommentReplyDialog.getComments(replyDialog).get(0)).id;

                    ((HomeCardDetailsActivity)replyDialog.activity).collapseReplies(commentId);

                    CommentReplyDialog.getReplyEditText(replyDialog).setText("");

                    InputMethodManager imm = (InputMethodManager)
                        replyDialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the send view's window token before the dialog
                    // is dismissed.
                    imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                    replyDialog.dismiss();
                }
                else
                {
                    // The exception only turns the response code into a message, shown in the host
                    // activity's root layout rather than in the dialog.
                    try
                    { throw new ConnectionFailedException(replyDialog.activity.getApplicationContext(), getResponseCode()); }
                    catch (ConnectionFailedException e)
                    {
                        ViewGroup v = (ViewGroup) replyDialog.activity.findViewById(
                            R.id.homeCardPostAndCommentRootLayout);
                        AppUtils.makeThemedSnackbar(v, e.message).show();
                    }
                }
            }
        }.execute(new Uri.Builder[0]);
    }
}
