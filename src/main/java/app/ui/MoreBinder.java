/*
 * Binds the "display more" row of the LikeDetailsDialog list: it hides the row's top divider, sets
 * the text and attaches a MoreClickListener tied to this binder. invoke returns null because it
 * produces no value.
 */
package app.ui;

import android.view.View;
import kotlin.jvm.functions.Function1;

import app.ui.adapters.CommentOmissionViewHolder2;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class MoreBinder implements Function1 {

    public final LikeDetailsDialog owner;

    public MoreBinder(LikeDetailsDialog owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object holder) {
        CommentOmissionViewHolder2 viewState = (CommentOmissionViewHolder2) holder;
        viewState.topDivider.setVisibility(View.GONE);

        viewState.omissionText.setText(this.owner.getString(R.string.displayMore));
        viewState.itemView.setOnClickListener(new MoreClickListener(this, viewState));

        return null;
    }
}
