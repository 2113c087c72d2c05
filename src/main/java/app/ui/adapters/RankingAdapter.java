/*
 * Shows a ranking list in a RecyclerView, one cp__ranking_item row per Note. The listener, cast to
 * NotificationItemCallback, supplies a controller. Each bind reads the controller's items list at
 * the bind position, and the controller's activity provides sizes and strings, while the row count
 * comes from this adapter's own items. Each row shows rank, profile image or default icon, name
 * and points. The current user's own row replaces the name with the "you" string and shows an
 * indicator.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.model.Note;
import app.home.NotificationItemCallback;

import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class RankingAdapter extends RecyclerView.Adapter {

    public static class RankingViewHolder extends RecyclerView.ViewHolder {
        public TextView rankText, nameText, pointText;
        public CroppableImageView profileImage;

        public View myItemIndicator;

        public RankingViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.rankText);
            profileImage = itemView.findViewById(R.id.profileImage);
            nameText = itemView.findViewById(R.id.nameText);
            pointText = itemView.findViewById(R.id.pointText);

            myItemIndicator = itemView.findViewById(R.id.myItemIndicator);
        }
    }

    public ArrayList<Note> items;
    public LayoutInflater inflater;

    public RankingListener listener;

    public RankingAdapter(Context context, ArrayList<Note> scheduleRankings) {
        inflater = LayoutInflater.from(context);
        items = scheduleRankings;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cp__ranking_item, parent, false);

        return new RankingViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder ) {
        RankingViewHolder h = (RankingViewHolder) holder;
        // Drops the profile image's drawing cache and drawable when a row leaves the screen, so a
        // recycled row does not briefly show the previous user's picture.
        if ( h.profileImage != null ) {
            h.profileImage.destroyDrawingCache();
            h.profileImage.setImageDrawable(null);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RankingViewHolder vh = (RankingViewHolder) holder;

        NotificationItemCallback callback = (NotificationItemCallback) listener;
        // Throws ClassCastException if listener is not a NotificationItemCallback. position must
        // be a valid index into controller.items as well as into items.
        Note ranking = callback.controller.items.get(position);
        // rank is shown as plain decimal text; for example, rank 3 is shown as "3".
        vh.rankText.setText(String.valueOf(ranking.rank));
        if ( ranking.user.imageUrl != null ) {
            // Crop width and height come from the in-course ranking profile dimensions, in whole
            // pixels for the current density.
            int w = callback.controller.activity.getResources().getDimensionPixelSize(R.dimen.inCourseRankingProfileWidth);
            int h = callback.controller.activity.getResources().getDimensionPixelSize(R.dimen.inCourseRankingProfileHeight);
            vh.profileImage.setCropSize(w, h);
            vh.profileImage.loadFromString(ranking.user.imageUrl);
        } else {
            vh.profileImage.setImageResource(R.drawable.ic_profile_default);
        }
        // Both branches format points into rankingBarPoint the same way. They differ only in where
        // the name comes from and in the indicator, which has to be reset to GONE for recycled
        // rows.
        if ( ranking.isMine ) {
            // The user's own row takes its name from controller.getString rather than from
            // user.name.
            vh.nameText.setText(callback.controller.getString(R.string.you));

            vh.pointText.setText(callback.controller.activity.getString(R.string.rankingBarPoint, ranking.points));

            vh.myItemIndicator.setVisibility(View.VISIBLE);
        } else {
            vh.nameText.setText(ranking.user.name);

            vh.pointText.setText(callback.controller.activity.getString(R.string.rankingBarPoint, ranking.points));

            vh.myItemIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Declares no methods; the bind code casts the listener to NotificationItemCallback to reach
     * its controller.
     */
    public interface RankingListener {

    }
}
