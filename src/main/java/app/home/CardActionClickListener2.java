/*
 * Handles a tap on a row that stands for omitted replies. It disables the tapped view, shows the
 * holder's loading layout in place of the omission text, and asks HomeCardDetailsActivity to load
 * the replies described by the bound Range.
 */
package app.home;

import android.view.View;

import app.ui.adapters.ReplyOmissionViewHolder;
import app.courses.model.Range;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class CardActionClickListener2 implements View.OnClickListener {
    public final HomeCardDetailsActivity.ReplyOmissionBinder listener;
    public final ReplyOmissionViewHolder holder;
    public final Range item;

    public CardActionClickListener2(HomeCardDetailsActivity.ReplyOmissionBinder listener, ReplyOmissionViewHolder holder, Range item) {
        this.listener = listener;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Clickability goes off before the load starts, so further taps on the same row do nothing
        // while the request runs.
        v.setClickable(false);
        // Visibility 0 (VISIBLE) shows the spinner. Visibility 4 (INVISIBLE) hides the omission
        // text but keeps its space, so the row keeps its size.
        this.holder.getLoadingLayout().setVisibility(0);
        this.holder.getCommentOmissionText().setVisibility(4);
        HomeCardDetailsActivity activity = this.listener.activity;
        Range range = this.item;
        // The range's comment id and since id, the tapped view and the holder are all passed to
        // loadRepliesInto.
        HomeCardDetailsActivity.loadRepliesInto(activity, range.commentId, range.sinceId, v, this.holder);
    }
}
