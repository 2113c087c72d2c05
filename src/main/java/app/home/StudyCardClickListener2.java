/*
 * Handles a tap on a row that stands for omitted comments. It disables the view, shows the loading
 * layout, hides the omission text, and asks the activity to load comments using its current
 * replyPageCount, passing the view and holder along.
 */
package app.home;

import android.view.View;

import app.ui.adapters.CommentOmissionViewHolder;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class StudyCardClickListener2 implements View.OnClickListener {
    public final HomeCardDetailsActivity.CommentOmissionBinder listener;
    public final CommentOmissionViewHolder holder;

    public StudyCardClickListener2(HomeCardDetailsActivity.CommentOmissionBinder listener, CommentOmissionViewHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        v.setClickable(false);
        this.holder.getLoadingLayout().setVisibility(0);
        this.holder.getCommentOmissionText().setVisibility(4);
        HomeCardDetailsActivity homeCardDetailsActivity = this.listener.activity;
        // The page value is read from the activity when the tap happens, so it is whatever count
        // the activity holds at that moment.
        homeCardDetailsActivity.loadComments(homeCardDetailsActivity.replyPageCount, v, this.holder);
    }
}
