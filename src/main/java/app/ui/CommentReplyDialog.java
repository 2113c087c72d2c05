/*
 * Shows a single comment in a full-screen dialog with a field for replying to it. readArguments
 * takes the action id and the comment from the arguments and keeps the attaching Activity.
 * onCreateDialog builds the themed view, binds the one-item list through CommentAdapter2 with
 * CommentViewBinder, and wires close to DismissClickListener and send to SendReplyClickListener.
 * SendReplyClickListener reads replyEditText, comments and activity from here, so these must be
 * set before the send button is used.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.CommentAdapter2;
import app.theme.ThemeColors;
import app.courses.model.Schedule;
import app.parser.AppUtils;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CommentReplyDialog extends DialogFragment
{
    public ArrayList<Schedule> comments;
    public int actionId;

    public Activity activity;

    public CommentAdapter2 adapter;

    public EditText replyEditText;

    public View headerView;

    public TextView closeIcon;
    public RecyclerView commentList;
    public TextView sendText;

    /**
     * Static accessors used by the send listener's callback to read the reply field and the
     * comment list.
     */
    public static EditText getReplyEditText(CommentReplyDialog dialog)
    { return dialog.replyEditText; }

    public static ArrayList getComments(CommentReplyDialog dialog)
    { return dialog.comments; }

    /**
     * Reads the arguments and initializes the objects needed to create the dialog. Called from onAttach.
     */
    public final void readArguments(Context context)
    {
        // getting arguments
        Bundle bundle = getArguments();
        // The action id is later passed to ReplyPostTask along with the comment's id.
        actionId = bundle.getInt("action_id");
        Schedule comment = (Schedule) bundle.getSerializable("comment");

        // The list always holds exactly one entry, the comment being replied to; index 0 is its id
        // for the post.
        comments = new ArrayList<Schedule>();
        comments.add(comment);

        // The attach context is cast to Activity, so this dialog only works when hosted by an
        // activity.
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // super.onAttach(context) also routes here, so the guard limits this path to older
        // platforms that call only this overload, avoiding a second read.
        if ( AppUtils.isPreMarshmallow() )
        { readArguments(activity); }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        readArguments(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.cp_dialog__comment_reply_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        headerView = dialog.findViewById(R.id.commentReplyDialogHeader);
        closeIcon = (TextView) dialog.findViewById(R.id.closeIconText);
        commentList = (RecyclerView) dialog.findViewById(R.id.commentList);
        replyEditText = (EditText) dialog.findViewById(R.id.scReplyPostEditText);
        sendText = (TextView) dialog.findViewById(R.id.scReplyPostText);



        // Uses the activity captured in readArguments; the header color and close icon color come
        // from the current theme.
        Context con  = activity.getApplicationContext();
        ThemeColors colors = new ThemeColors(con);

        headerView.setBackgroundColor(colors.headerColor());

        Typeface iconTypeface = AppUtils.loadIconFont(getActivity().getApplicationContext());
        closeIcon.setTypeface(iconTypeface);
        closeIcon.setText(String.valueOf('\uf00d'));
        closeIcon.setTextColor(colors.headerTextColor());
        // Close dismisses without cancelling, so no cancel callback runs.
        closeIcon.setOnClickListener(new DismissClickListener(this));

        adapter = new CommentAdapter2(activity,comments);
        // The binder fills each row and hides the comment-only controls, since the list here shows
        // only the comment being answered.
        adapter.listener = new CommentViewBinder(this);
        commentList.setLayoutManager(new LinearLayoutManager(activity));
        // Fixed size is allowed because the list never changes after creation.
        commentList.setHasFixedSize(true);
        commentList.setAdapter(adapter);

        // The send listener posts the text typed in replyEditText as a reply to comments.get(0).
        sendText.setOnClickListener(new SendReplyClickListener(this));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);


    }
}
