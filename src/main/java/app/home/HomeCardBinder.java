/*
 * Fills each kind of home-feed card the adapter hands it (post, badge, points, study detail and
 * review) from model objects, and gives each card an overlay click handler that first logs an
 * event through EventLogger and then navigates. It reads statics shared through HomeFragment
 * (resources, homeActivity) as well as the fragment's appContext and homeListener, so the fragment
 * must be set up before any card is bound. A post click opens HomeCardDetailsActivity for a
 * result. A study card click opens the study card screen. Badge, points and review clicks open My
 * Page and then pick a tab on it.
 */
package app.home;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.ui.adapters.HomeCardAdapter;
import app.courses.model.BadgeNeo;
import app.courses.model.Config;
import app.courses.model.Lesson;
import app.courses.model.Schedule;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.parser.AppUtils;
import app.prefs.SettingsKt;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class HomeCardBinder implements HomeCardAdapter.HomeCardListener {
  public final HomeFragment fragment;

  public HomeCardBinder(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void bindPostCard(HomeCardAdapter.PostCardViewHolder holder, final Lesson lesson) {
    // lesson.summary and its user must be non-null, or the reads below throw.
    Lesson.Challenge item = lesson.summary;

    if (item.user.imageUrl != null) {
      // The crop size is set before the load so the image is cut to the card's profile dimensions.
      // A null URL falls back to the default drawable.
      holder.profileImage.setCropSize(
          HomeFragment.resources.getDimensionPixelSize(R.dimen.homeCardProfileImageWidth),
          HomeFragment.resources.getDimensionPixelSize(R.dimen.homeCardProfileImageHeight)
      );
      holder.profileImage.loadFromString(item.user.imageUrl);
    } else {
      holder.profileImage.setImageResource(R.drawable.ic_profile_default);
    }
    holder.nameText.setText(item.user.name);
    holder.informationText.setText(item.text);
    holder.timeAgoText.setText(item.dateText);
    // This is the simple like binding: unlike the study card, it passes no rank or card id.
    HomeFragment.bindLikeButtonSimple(fragment, holder.likeText, item.liked, item.likeCount, lesson.id);

    holder.overlayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A detached fragment can't start activities, so a click that arrives after detaching is
        // ignored.
        if (!fragment.isDetached()) {
          // the last argument is a mask of the arguments that take their default values
          EventLogger.INSTANCE.logEvent(fragment.appContext,
              ScreenName.HOME.code, UserAction.CLICK_POST_TITEM.code, ScreenName.POST_DETAILS.code, -1, lesson.id);

          Intent intent = new Intent(fragment.appContext, HomeCardDetailsActivity.class);
          intent.putExtra("action_id", lesson.id);
          // Request code 1 routes the result back to this fragment's onActivityResult.
          fragment.startActivityForResult(intent, 1);
          // Called right after the start so this animation replaces the default one for that
          // transition.
          HomeFragment.homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out);
        }
      }
    });

    // The stored player id is turned into text and parsed back to a number. Integer == int
    // unboxes, so the ids are compared by value.
    String currentPlayerIdStr = String.valueOf(SettingsKt.getPlayerId(PreferenceManager.getDefaultSharedPreferences(fragment.appContext)));
    // Only the post's own author gets the delete button. For example, player id 42 on a post by
    // user 42 shows it, while any other user id hides it.
    if (Integer.valueOf(currentPlayerIdStr) == item.user.id) {
      holder.deleteImageView.setVisibility(View.VISIBLE);
      fragment.bindDeleteButton(holder.deleteImageView, item);
    } else {
      holder.deleteImageView.setVisibility(View.GONE);
    }
  }

  @Override
  public void bindBadgesCard(HomeCardAdapter.BadgeStatusCardViewHolder holder, BadgeNeo item) {
    holder.badgeNameText.setText(item.name);
    holder.timeAgoText.setText(item.sinceUnlocked);
    // imageUnlockUrl must be non-null. An empty string shows the placeholder instead.
    if (!item.imageUnlockUrl.isEmpty())
      holder.badgeImage.loadFromString(item.imageUnlockUrl);
    else
      holder.badgeImage.setImageResource(R.drawable.badge_placeholder);

    holder.overlayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventLogger.INSTANCE.logEvent(fragment.appContext,
            ScreenName.HOME.code, UserAction.CLICK_BADGES_TITEM.code, ScreenName.MY_PAGE.code);

        // This assumes the fragment's listener is a HomeTabListener, or the cast throws.
        HomeTabListener listener = (HomeTabListener) fragment.homeListener;
        G3HomeActivity.openMyPage(listener.activity);
        MyPageFragment myPageFragment = listener.activity.myPageFragment;
        // If My Page has not been created yet, the page opens but no tab is selected. Badges
        // use tab 1, points tab 2 and review tab 4.
        if (myPageFragment != null) {
          myPageFragment.selectTab(1);
        }
      }
    });
  }

  @Override
  public void bindPointsCard(HomeCardAdapter.PointStatusCardViewHolder holder, Lesson lesson) {
    holder.totalGetPointText.setText(String.valueOf(lesson.quiz.points));
    holder.getPointText.setText(lesson.quiz.title);

    // Holders are reused, so the old rows are cleared first or they would pile up on each rebind.
    holder.pointListLayout.removeAllViewsInLayout();

    LayoutInflater layoutInflater = LayoutInflater.from(HomeFragment.homeActivity);
    for (Lesson.Quiz.Answer answer : lesson.quiz.answers) {
      // Inflating with a null parent drops the root layout parameters from the XML.
      View v = layoutInflater.inflate(R.layout.cp__reason_for_get_point_item, null);
      ((TextView) v.findViewById(R.id.reasonForGetPoints)).setText(answer.reason);
      ((TextView) v.findViewById(R.id.getPoint)).setText(String.valueOf(answer.point));
      holder.pointListLayout.addView(v);
    }

    holder.overlayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventLogger.INSTANCE.logEvent(fragment.appContext,
            ScreenName.HOME.code, UserAction.CLICK_POINTS_TITEM.code, ScreenName.MY_PAGE.code);

        HomeTabListener listener = (HomeTabListener) fragment.homeListener;
        G3HomeActivity.openMyPage(listener.activity);
        MyPageFragment myPageFragment = listener.activity.myPageFragment;
        if (myPageFragment != null) {
          myPageFragment.selectTab(2);
        }
      }
    });
  }

  @Override
  public void bindDetailCard(HomeCardAdapter.StudyCardViewHolder holder, final Lesson lesson) {
    final Schedule item = lesson.schedule;
    if (item.user.imageUrl != null) {
      holder.profileImage.setCropSize(
          HomeFragment.resources.getDimensionPixelSize(R.dimen.homeCardProfileImageWidth),
          HomeFragment.resources.getDimensionPixelSize(R.dimen.homeCardProfileImageHeight)
      );
      holder.profileImage.loadFromString(item.user.imageUrl);
    } else {
      holder.profileImage.setImageResource(R.drawable.ic_profile_default);
    }
    holder.nameText.setText(item.user.name);
    // Builds a breadcrumb of the form "course > label > chapter" from the schedule and lesson
    // fields.
    holder.timeAgoText.setText(new StringBuilder().append(item.course).append(" > ")
        .append(lesson.label)
        .append(" > ")
        .append(lesson.chapter)
        .toString());
    holder.informationText.setText(item.text);
    // The counted variant also gets the rank and card id, which the simple post variant does not.
    HomeFragment.bindLikeButtonCounted(fragment, holder.likeText, item.liked, item.likeCount,
        lesson.id, lesson.rank, lesson.card.id);
    fragment.bindCommentButton(holder.commentText, lesson);

    holder.studyCardName.setText(lesson.card.name);
    holder.studyCardDescription.setText(lesson.card.description);
    AppUtils.loadCardImage(holder.studyCardImage, lesson.card);
    AppUtils.setCardTypeIcon(holder.studyCardTypeImage, lesson.card.iconType);
    AppUtils.setScaleTypeFor(holder.studyCardImage, lesson.card.scaleType);

    holder.overlayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventLogger.INSTANCE.logEvent(fragment.appContext,
            ScreenName.HOME.code, UserAction.CLICK_CARD_COMMENT_TITEM.code, ScreenName.CARD.code, -1, lesson.card.id);

        // Passes the lesson rank in the section-id position and no section object, with the final
        // flag true. HomeCardClickListener passes the real section and false.
        HomeFragment.openStudyCardActivity(fragment, lesson.courseId, lesson.rank, null, lesson.card, true);
      }
    });
  }

  @Override
  public void bindReviewCard(HomeCardAdapter.ReviewCardViewHolder holder, Lesson lesson) {
    // The review count comes from the static Config.totalCount, not from the lesson.
    holder.reviewBodyText.setText(HomeFragment.resources.getString(R.string.homeCardStartReviewText, Config.totalCount));
    holder.overlayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventLogger.INSTANCE.logEvent(fragment.appContext,
            ScreenName.HOME.code, UserAction.CLICK_REVIEW_TITEM.code, ScreenName.MY_PAGE.code);

        HomeTabListener listener = (HomeTabListener) fragment.homeListener;
        G3HomeActivity.openMyPage(listener.activity);
        MyPageFragment myPageFragment = listener.activity.myPageFragment;
        if (myPageFragment != null) {
          myPageFragment.selectTab(4);
        }
      }
    });
  }
}
