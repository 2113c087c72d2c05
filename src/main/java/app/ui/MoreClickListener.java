/*
 * Handles a tap on the "display more" row of LikeDetailsDialog by locking the row, showing its
 * spinner and then fetching more likes. When the dialog holds a nextCursor, the cursor-based
 * LikeCallback is used. Otherwise PagedLikeCallback is built from the dialog's action, comment,
 * reply and since ids.
 */
package app.ui;

import android.view.View;

import app.ui.adapters.CommentOmissionViewHolder2;

public class MoreClickListener implements View.OnClickListener {

    public final MoreBinder owner;
    public final CommentOmissionViewHolder2 state;

    public MoreClickListener(MoreBinder owner, CommentOmissionViewHolder2 state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // Locks the row so that repeated taps cannot start more requests while this one runs.
        v.setClickable(false);

        // 読み込みが完了するまではViewを変化させ、ボタンをロックする。
        state.loadingLayout.setVisibility(View.VISIBLE);
        state.omissionText.setVisibility(View.INVISIBLE);

        // CursorIdの有無で方針変更
        LikeDetailsDialog dialog = this.owner.owner;
        // This local shadows the field with the same value, so the callbacks receive the holder
        // bound at construction.
        CommentOmissionViewHolder2 state = this.state;
        if (dialog.nextCursor != null) {
            LikeCallback likeCallback = new LikeCallback(dialog, dialog.activity, dialog.nextCursor, null, v, state);
            likeCallback.execute();
        }
        else {
            PagedLikeCallback pagedLikeCallback = new PagedLikeCallback(dialog, dialog.activity, dialog.actionId, dialog.commentId, dialog.replyId, dialog.sinceId, 10, null, v, state);
            pagedLikeCallback.execute();
        }
    }
}
