/*
 * Builds the study-card rows for one section of a chapter inside a CourseSummaryFragment.
 * bindCards inflates a view for each card and fills in its image, texts, status icon and
 * background from the card's statusCode. It attaches a click handler unless the card is locked,
 * then adds the view hidden to the chapter's cardLayout and records its holder in the section
 * title holder. bindTestSet appends one test-set view that borrows the first card's image and
 * works out a pass/attempt status by matching answerStatus text. Clicks reach openStudyCard, which
 * stores the selection in the application's saved state before it starts PrepareStudyCard.
 */
package app.study.chapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import androidx.core.content.ContextCompat;

import app.home.CourseSummaryFragment;
import app.courses.model.Card;
import app.courses.model.Chapter;
import app.courses.model.Section;
import app.courses.model.TestSet;
import app.courses.model.TestStatus;
import app.study.nav.event.ScreenName;
import app.study.nav.event.TrackingGate;
import app.study.nav.event.UserAction;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ChapterCardBinder implements ChapterContract {

    /**
     * Used for the app context, string lookups and the hosting activity. openStudyCard calls
     * getActivity() on it, so the fragment must still be attached when a card is tapped.
     */
    public CourseSummaryFragment fragment;

    public ChapterCardBinder(CourseSummaryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Expects section.cards to be non-null. An empty list adds no views and no holders.
     */
    public void bindCards(LayoutInflater inflater,
                          final int courseId,
                          final Section section,
                          final Chapter chapter,
                          final CourseSummaryFragment.ChapterCardHolder chapterCardHolder,
                          final CourseSummaryFragment.SectionTitleHolder sectionTitleHolder) {

        for (final Card card : section.cards) {
            // Inflating without a parent means the layout's root params are ignored.
            // cardLayout.addView later gives the view default params.
            final View item = inflater.inflate(R.layout.cp__chapter_studycard_item, null);
            final CourseSummaryFragment.StudyCardHolder studyCardHolder = new CourseSummaryFragment.StudyCardHolder(item);

            AppUtils.loadCardImage(studyCardHolder.image, card);
            studyCardHolder.titleText.setText(card.name);
            studyCardHolder.descriptionText.setText(card.description);

            // Only codes 0 through 3 are handled. Any other value leaves the inflated status icon
            // and background as they are and attaches no click listener.
            switch (card.statusCode) {
                // Status 0: no status icon, white background hidden, and the card opens on tap.
                case 0:
                    studyCardHolder.statusImage.setVisibility(View.INVISIBLE);
                    studyCardHolder.background.setVisibility(View.GONE);
                    bindCardClick(item, chapter.sections, section, card, courseId);
                    studyCardHolder.background.setBackgroundColor(ContextCompat.getColor(fragment.getAppContext(),
                            R.color.white));
                    break;
                // Case 1: a card in progress shows the frag icon while it is stayed on.
                case 1:
                    if (card.isStay) {
                        studyCardHolder.statusImage.setVisibility(View.VISIBLE);
                        studyCardHolder.statusImage.setImageResource(R.drawable.ic_card_status_frag);
                    } else {
                        studyCardHolder.statusImage.setVisibility(View.INVISIBLE);
                    }
                    studyCardHolder.overlayView.setVisibility(View.GONE);
                    bindCardClick(item, chapter.sections, section, card, courseId);
                    studyCardHolder.background.setBackgroundColor(ContextCompat.getColor(fragment.getAppContext(),
                            R.color.semitransparentWhite));
                    break;
                // Status 2 always shows an icon: the frag icon when the card is stayed on,
                // otherwise the clear icon. Status 1 shows nothing in that second case.
                case 2:
                    if (card.isStay) {
                        studyCardHolder.statusImage.setVisibility(View.VISIBLE);
                        studyCardHolder.statusImage.setImageResource(R.drawable.ic_card_status_frag);
                    } else {
                        studyCardHolder.statusImage.setVisibility(View.VISIBLE);
                        studyCardHolder.statusImage.setImageResource(R.drawable.ic_card_status_clear);
                    }

                    studyCardHolder.background.setVisibility(View.GONE);
                    bindCardClick(item, chapter.sections, section, card, courseId);
                    studyCardHolder.background.setBackgroundColor(ContextCompat.getColor(fragment.getAppContext(),
                            R.color.semitransparentWhite));
                    break;
                // Locked cards show the lock icon over a visible white background and get no click
                // handler.
                case 3:
                    // locked card: no click handler
                    studyCardHolder.statusImage.setImageResource(R.drawable.ic_card_status_lock);
                    studyCardHolder.background.setVisibility(View.VISIBLE);
                    item.setOnClickListener(null);
                    studyCardHolder.background.setBackgroundColor(ContextCompat.getColor(fragment.getAppContext(),
                            R.color.white));
                    break;
            }

            AppUtils.setCardTypeIcon(studyCardHolder.typeImage, card.iconType);
            AppUtils.setScaleTypeFor(studyCardHolder.image, card.scaleType);

            // Hidden until shown later.
            item.setVisibility(View.GONE);
            // Views and holders are appended in section.cards order, so index i in studyCards
            // matches the i-th card view added here.
            chapterCardHolder.cardLayout.addView(item);
            sectionTitleHolder.studyCards.add(studyCardHolder);
        }
    }

    /**
     * Adds nothing when the section has no cards. Otherwise it reads section.testSet and its
     * answerStatus, so both must be non-null.
     */
    public void bindTestSet(LayoutInflater inflater,
                            final int courseId,
                            final Section section,
                            final Chapter chapter,
                            final CourseSummaryFragment.ChapterCardHolder chapterCardHolder,
                            final CourseSummaryFragment.SectionTitleHolder sectionTitleHolder) {
        // Test set card
        final View testSetItem = inflater.inflate(R.layout.cp__chapter_studycard_item, null);
        TestSet testSet = section.testSet;

        if (section.cards.size() > 0) {
            // The first card supplies the image and is the card passed on a click, so a tap opens
            // that card with the test-set section.
            final Card card = section.cards.get(0);
            final CourseSummaryFragment.StudyCardHolder studyCardHolder =
                    new CourseSummaryFragment.StudyCardHolder(testSetItem);

            // A card without an imageUrl leaves the inflated placeholder. This path loads through
            // CroppableImageView, not through AppUtils.loadCardImage as bindCards does.
            if (card != null && card.imageUrl != null) {
                final CroppableImageView image = testSetItem.findViewById(R.id.studyCardImage);
                image.loadFromUrl(card.imageUrl);
            }

            studyCardHolder.titleText.setText(fragment.getString(R.string.testSetCardDefaultTitle));
            studyCardHolder.descriptionText.setText(testSet.testDesc);
            studyCardHolder.statusImage.setVisibility(View.INVISIBLE);
            studyCardHolder.background.setVisibility(View.GONE);
            bindCardClick(testSetItem, chapter.sections, section, card, courseId);
            studyCardHolder.background.setBackgroundColor(ContextCompat.getColor(fragment.getAppContext(),
                    R.color.white));
            studyCardHolder.typeImage.setImageResource(R.drawable.ic_card_testset);
            // Unlike the card views, this item is not set to GONE, so it keeps the visibility it
            // was inflated with.
            chapterCardHolder.cardLayout.addView(testSetItem);
            sectionTitleHolder.studyCards.add(studyCardHolder);

            // Stays not_take_test when no phrase matches. The checks run in order: text that holds
            // both "合格" and "受験済み" becomes passed, because the first branch wins.
            TestStatus status = TestStatus.not_take_test;
            if (testSet.answerStatus.contains("合格")
                    || testSet.answerStatus.contains("Passed the exam")
                    || testSet.answerStatus.contains("Đạt chuẩn")) {
                // Already passed test
                status = TestStatus.passed;
            } else if (testSet.answerStatus.contains("受験可能")
                    || testSet.answerStatus.contains("times left to take the exam")
                    || testSet.answerStatus.contains("lần làm bài TEST")) {
                // Test could be attempted
                status = TestStatus.can_take_test;
            } else if (testSet.answerStatus.contains("受験済み")
                    || testSet.answerStatus.contains("You have taken")
                    || testSet.answerStatus.contains("Đã kiểm tra")) {
                // Already taken test
                status = TestStatus.took_test;
            }

            // Only the status declared second shows the cleared mark.
            if (status.ordinal() == 1) {
                studyCardHolder.statusImage.setVisibility(View.VISIBLE);
                studyCardHolder.statusImage.setImageResource(R.drawable.ic_card_status_clear);
            }
        }
    }

    /**
     * A null card makes the click do nothing. The listener captures the arguments, so the values
     * current at bind time are the ones used on click.
     */
    public void bindCardClick(View itemView, final Section[] sections, final Section section, final Card card, final int courseId) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card != null) {
                    // Both branches only compute tracking values from section.isTestSet. Every
                    // click with a non-null card then reaches openStudyCard in the same way.
                    if (section.isTestSet) {
                        // tracking values for the test set click
                        Context context = fragment.getAppContext();
                        int sectionId = section.id;
                        int screen = ScreenName.CHAPTER_LIST.code;
                        int action = UserAction.CLICK_TESTSET_ITEM.code;
                        int nextScreen = ScreenName.TESTSET_INTRO.code;
                        TrackingGate.isTrackingEnabled();
                    } else {
                        // logging interactions with the card
                        Context context = fragment.getAppContext();
                        int cardId = card.id;
                        int screen = ScreenName.CHAPTER_LIST.code;
                        int action = UserAction.CLICK_CARD_ITEM.code;
                        int nextScreen = ScreenName.CARD.code;
                        TrackingGate.isTrackingEnabled();
                    }

                    openStudyCard(sections, section, card, courseId);
                }
            }
        });
    }

    /**
     * Sections, section and card go into the Bundle through putSerializable, so their classes must
     * be Serializable. The Bundle is stored on G3Application before the activity is started.
     */
    public final void openStudyCard(final Section[] sections, final Section section, final Card card, final int courseId) {
        // Save state for PrepareStudyCard.
        Bundle activityState = new Bundle();
        activityState.putInt("course_id", courseId);
        activityState.putSerializable("sections", sections);
        activityState.putSerializable("section", section);
        activityState.putSerializable("studycard", card);
        activityState.putBoolean("is_from_course_summary", true);
        ((G3Application) fragment.getActivity().getApplication()).setSavedState(activityState);

        // Get ready to open up study card.
        Intent openStudyCard = new Intent(fragment.getActivity().getApplicationContext(),
                PrepareStudyCard.class);
        // Request code 1 identifies this launch in the fragment's onActivityResult.
        fragment.startActivityForResult(openStudyCard, 1);
        // The flip animation pair applies to this transition because the call follows right after
        // the activity start.
        fragment.getActivity().overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
    }

}
