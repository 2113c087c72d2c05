/*
 * Shows notifications in a RecyclerView, one cp__notification_item row each. The listener is cast
 * to CardListListener to reach its owning NotificationListFragment. Each bind reads the Profile at
 * that position from the fragment's notifications list, while the row count comes from items. A
 * bind loads the sender's image or a default icon, renders the body as HTML after turning bare
 * http(s) URLs into anchors, and toggles the important mark. Only for notification types 33, 54
 * and 55 does it make the whole row tappable with an arrow indicator. A NullPointerException
 * inside the bind is caught and printed.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.CardClickListener;
import app.home.CardListListener;
import app.home.NotificationListFragment;
import app.courses.model.Profile;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class NotificationAdapter extends RecyclerView.Adapter {


    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public CroppableImageView adminImage;
        public TextView importantMark, adminName, notificationBody, transitionIndicator;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            // The root view of cp__notification_item must be a RelativeLayout, or this cast throws
            // when the row is created.
            rootLayout = (RelativeLayout) itemView;
            adminImage = itemView.findViewById(R.id.adminImage);
            importantMark = itemView.findViewById(R.id.importantMark);
            adminName = itemView.findViewById(R.id.adminName);
            notificationBody = itemView.findViewById(R.id.notificationBody);
            transitionIndicator = itemView.findViewById(R.id.transitionIndicator);
        }
    }

    public ArrayList<Profile> items;
    public LayoutInflater inflater;

    public NotificationListener listener;

    public NotificationAdapter(Activity activity, ArrayList<Profile> notifications) {
        inflater = LayoutInflater.from(activity);
        items = notifications;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder ) {

        NotificationViewHolder h = (NotificationViewHolder) holder;
    }

    /**
     * バインドする関数
     * @param holder RecyclerView.Viewholder
     * @param position int
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position  ) {
        NotificationViewHolder vh = (NotificationViewHolder) holder;

        // listener must be a CardListListener with a non-null owner. The lookups here sit outside
        // the try block, so a failure in them is not caught.
        NotificationListFragment f = ( (CardListListener) listener).owner;

        Profile note = f.notifications.get(position);

        try {
            if ( note.user.imageUrl != null ) {
                // Both sizes come from the home card profile image dimensions, returned as whole
                // pixels for the current screen density.
                int w = f.getResources().getDimensionPixelSize(R.dimen.homeCardProfileImageWidth);
                int h = f.getResources().getDimensionPixelSize(R.dimen.homeCardProfileImageHeight);
                vh.adminImage.setCropSize(w, h);
                vh.adminImage.loadFromString(note.user.imageUrl);
            } else {
                // A null imageUrl falls back to the default profile drawable, which also replaces
                // any image left in a recycled row.
                vh.adminImage.setImageResource(R.drawable.ic_profile_default);
            }
            vh.adminName.setText(note.user.name);

            // お知らせの本文はHTML形式のデータ
            // URLをリンク化
            // A URL right after '=' (or '=' and a quote) is an attribute value and is left as it is.
            final String regex = "(?<!=[\"']?)(https?)(:\\/\\/[-_.!~*'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)";
            // In "see <url> now", a bare http or https URL is matched whole, up to the first space
            // or other character outside the class. $0 then puts it in both the href and the link
            // text. In href="<url>" the URL follows '="', so the lookbehind skips it and no anchor
            // is nested.
            final String replacement = "<a href=\"$0\" class=\"notify-anchor\" target=\"_blank\">$0</a>";
            // Null or empty text hides the body view instead of leaving an empty area in the row.
            if ( note.text != null && !note.text.isEmpty() ) {
                final Pattern pattern = Pattern.compile(regex);
                final Matcher m = pattern.matcher(note.text);
                String n = m.replaceAll(replacement);
                // From API 24 (N), fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the
                // older block spacing. Earlier releases only have the one-argument form.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    vh.notificationBody.setText(Html.fromHtml(n, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    vh.notificationBody.setText(Html.fromHtml(n));
                }
                // LinkMovementMethod makes the anchors in the spanned text respond to taps.
                // Without it, links render but do nothing.
                vh.notificationBody.setMovementMethod(LinkMovementMethod.getInstance());
                vh.notificationBody.setVisibility(View.VISIBLE);
            } else
                vh.notificationBody.setVisibility(View.GONE);

            // 重要度マークを表示制御
            if ( note.isImportant )
                vh.importantMark.setVisibility(View.VISIBLE);
            else
                vh.importantMark.setVisibility(View.GONE);

            // 遷移矢印を表示制御
            // 遷移可かどうか
            if ( note.type == 33 ||
                    note.type == 54 ||
                    note.type == 55 ) {
                // The click listener is given the position, not the Profile, so it refers back
                // into the fragment by index. The else branch clears the listener so a recycled
                // row does not keep one from an earlier tappable notification.
                vh.rootLayout.setOnClickListener(new CardClickListener(f, position));
                vh.transitionIndicator.setVisibility(View.VISIBLE);
            } else {
                vh.rootLayout.setOnClickListener(null);
                vh.transitionIndicator.setVisibility(View.GONE);
            }

            // The icon font is loaded on every bind, and the indicator text is a single glyph from
            // it. The glyph is set even when the indicator is hidden.
            Typeface iconTypeface = AppUtils.loadIconFont(f.getActivity().getApplicationContext());
            vh.transitionIndicator.setTypeface(iconTypeface);
            vh.transitionIndicator.setText(String.valueOf('\uf105'));
        } catch ( NullPointerException e ) {
            // Only NullPointerException is caught. Views set before the failure keep their new
            // values, and later views keep whatever the recycled row held.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cp__notification_item, parent, false);

        return new NotificationViewHolder(view);
    }

    /**
     * Declares no methods; the bind code casts the listener to CardListListener to reach its
     * owner.
     */
    public interface NotificationListener {

    }
}
