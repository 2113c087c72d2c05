/*
 * Handles a tap on one notification card by reading the card at the stored position from the
 * fragment's notification list. Only cards with a badge and of type 33, 54 or 55 lead anywhere:
 * each logs a click event, then opens either the post details screen with the badge's action id or
 * the course screen with its course id. The new screen slides in from the right.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.courses.model.Profile;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;
import obrirex.castalia.com.obrirex._015_InCourse;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Starts an intent of a card on the notification screen.
 */
public class CardClickListener implements View.OnClickListener {

    public final NotificationListFragment homeActivity;
    /**
     * Index into the fragment's notifications list. It is read at click time, so the card that
     * opens is whatever sits at this index then.
     */
    public final int position;

    public CardClickListener(NotificationListFragment homeScreen, int position) {
        this.homeActivity = homeScreen;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Profile card = homeActivity.notifications.get(position);
        Profile.Badge b = card.badge;
        if (b != null) {
            Intent intent = null;
            // Any type other than 33, 54 or 55 leaves intent null, so the click does nothing.
            switch (card.type) {
                case 33:
                    Context con = homeActivity.getActivity().getApplicationContext();
                    int actionId = b.actionId;

                    EventLogger.INSTANCE.logEvent(con, ScreenName.NOTIFICATION_LIST.code,
                            UserAction.CLICK_NOTIF_COMMENT_TO_MY_POST.code, ScreenName.POST_DETAILS.code, -1, actionId);

                    intent = new Intent(homeActivity.getActivity().getApplicationContext(), HomeCardDetailsActivity.class);
                    intent.putExtra("action_id", b.actionId);
                    break;
                case 54:
                // Types 54 and 55 share the course path.
                case 55:
                    Context con2 = homeActivity.getActivity().getApplicationContext();
                    int courseId = b.courseId;

                    EventLogger.INSTANCE.logEvent(con2, ScreenName.NOTIFICATION_LIST.code,
                            UserAction.CLICK_NOTIF_PUBLISH_COURSE.code, ScreenName.CHAPTER_LIST.code, -1, courseId);

                    intent = new Intent(homeActivity.getActivity().getApplicationContext(), _015_InCourse.class);
                    intent.putExtra("course_id", b.courseId);
                    break;
            }
            if (intent != null) {
                homeActivity.startActivity(intent);
                // The transition goes on the fragment's host activity right after the start, so it
                // applies to this launch.
                homeActivity.homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out);
            }
        }
    }

}
