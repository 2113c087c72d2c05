/*
 * Binds one liked-member row. The name is always set; the image either loads the member's icon
 * from its URL after setting the crop size, or shows the default profile drawable when there is no
 * URL.
 */
package app.ui;

import app.courses.model.Link;
import app.ui.adapters.LikedMemberViewHolder;

import mn.bagshiintuslah800.bagshiin_tuslah.R;
import kotlin.jvm.functions.Function2;

/**
 * いいねしたメンバーの名前とプロフィール画像を表示します。
 */
public class ProfileBinder implements Function2 {

    public final LikeDetailsDialog owner;

    public ProfileBinder(LikeDetailsDialog owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object holder, Object item) {
        LikedMemberViewHolder viewHolder = (LikedMemberViewHolder) holder;
        Link likeInfo = (Link) item;
        viewHolder.userName.setText(likeInfo.name);

        if (likeInfo.iconUrl != null) {
            // The crop size comes from the profile image width and height dimension resources and
            // is set before the load starts.
            viewHolder.userImage.setCropSize(this.owner.activity.getResources().getDimensionPixelSize(R.dimen.homeCardProfileImageWidth), this.owner.activity.getResources().getDimensionPixelSize(R.dimen.homeCardProfileImageHeight));
            viewHolder.userImage.loadFromUrl(likeInfo.iconUrl);
        }
        else {
            viewHolder.userImage.setImageResource(R.drawable.ic_profile_default);
        }

        return null;
    }
}
