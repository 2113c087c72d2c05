/*
 * Shows a list of study cards for review items in a RecyclerView, one cp__clip_list_item row per
 * entry. The row count comes from items, but each bind reads the Config at the same position from
 * the ReviewView held by the listener. That listener must therefore be a ReviewAdapterCallback and
 * must be set before the first bind. A bound row shows the card's image, type icon, name and
 * optional description, hides the divider above the first row, and sends taps on the overlay to a
 * ReviewItemClickListener for that Config.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.model.Card;
import app.courses.model.Config;
import app.mypage.badge.ReviewAdapterCallback;
import app.mypage.badge.ReviewItemClickListener;
import app.mypage.badge.ReviewView;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ClipListAdapter extends RecyclerView.Adapter {
    public ArrayList<Config> items;
    public LayoutInflater inflater;

    public ClipListListener listener;

    public static class ClipListViewHolder extends RecyclerView.ViewHolder {
        @SuppressLint("StaticFieldLeak")
        public static Context appContext;
        public View divider;
        public CroppableImageView studyCardImage;
        public ImageView studyCardTypeImage;
        public TextView studyCardName;
        public TextView studyCardDescription;

        public View studyCardOverlay;

        public ClipListViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.clipListDivider);

            studyCardImage = itemView.findViewById(R.id.clipListStudyCardImage);
            studyCardTypeImage = itemView.findViewById(R.id.clipListStudyCardTypeImage);
            studyCardName = itemView.findViewById(R.id.clipListStudyCardName);
            studyCardDescription = itemView.findViewById(R.id.clipListStudyCardDescription);
            studyCardOverlay = itemView.findViewById(R.id.clipListStudyCardOverlay);
        }
    }

    public ClipListAdapter(Activity activity, ArrayList<Config> clips) {
        inflater = LayoutInflater.from(activity);
        items = clips;
        this.activity = activity;
        // The static appContext is overwritten by every new adapter with the application context
        // rather than the activity. The value is shared by all ClipListViewHolder instances.
        ClipListViewHolder.appContext = this.activity.getApplicationContext();
    }

    public final Activity activity;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cp__clip_list_item, parent, false);
        return new ClipListViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder ) {
        ClipListViewHolder h = (ClipListViewHolder) holder;
    }

    /**
     * バインドする関数
     * @param holder RecyclerView.Viewholder
     * @param position int
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ClipListViewHolder holder2 = (ClipListViewHolder) holder;

        // Only the first row hides its divider. The else branch is needed because a recycled
        // holder can still carry GONE from an earlier bind at position 0.
        if ( position == 0 ) {
            holder2.divider.setVisibility(View.GONE);
        } else {
            holder2.divider.setVisibility(View.VISIBLE);
        }

        // Throws ClassCastException if listener is not a ReviewAdapterCallback, and
        // NullPointerException if it is still null.
        ReviewView view = ((ReviewAdapterCallback) listener).reviewView;
        // position must be a valid index into view.reviews as well as into items, since the row
        // count comes from items.
        Config config = view.reviews.get(position);
        Card card = config.card;

        AppUtils.loadCardImage(holder2.studyCardImage, card);
        AppUtils.setCardTypeIcon(holder2.studyCardTypeImage, card.iconType);
        AppUtils.setScaleTypeFor(holder2.studyCardImage, card.scaleType);

        holder2.studyCardName.setText(card.name);
        // card.description is shown as the description text. When it is null or empty the
        // description is hidden.
        if ( card.description == null || card.description.isEmpty() )
            holder2.studyCardDescription.setVisibility(View.GONE);
        else {
            // VISIBLE is set again here because a recycled holder may have been hidden by an
            // earlier card with no description.
            holder2.studyCardDescription.setText(card.description);
            holder2.studyCardDescription.setVisibility(View.VISIBLE);
        }

        // A new click listener is made on every bind and replaces the one from the holder's
        // previous position, so a tap acts on the Config now shown.
        holder2.studyCardOverlay.setOnClickListener(new ReviewItemClickListener(view, config));
    }

    /**
     * Declares no methods; the bind code reaches the review data by casting the listener to
     * ReviewAdapterCallback.
     */
    public interface ClipListListener {
    }
}
