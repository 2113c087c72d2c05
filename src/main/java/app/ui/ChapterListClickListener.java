/*
 * Handles the chapter-list choice in the section exit dialog. It logs the action with the course
 * id as target, then opens _015_InCourse for that course. It clears activities above an existing
 * instance, finishes the host activity and plays the flip animation.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

import obrirex.castalia.com.obrirex._015_InCourse;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ChapterListClickListener implements View.OnClickListener
{
    public final SectionExitDialog sectionFragment;

    public ChapterListClickListener(SectionExitDialog sectionFragment)
    {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void onClick(View _view)
    {
        Activity activity = sectionFragment.getActivity();

        Context appCon = activity.getApplicationContext();
        int targetId = sectionFragment.courseId;

        // The -1 sits in the slot before the course id, filling a target the chapter-list action
        // does not have.
        EventLogger.INSTANCE.logEvent(appCon,
            ScreenName.SECTION_EXIT_WHAT_DOING.code,
            UserAction.GO_TO_CHAPTER_LIST.code,
            ScreenName.CHAPTER_LIST.code,
            -1,
            targetId);

        Intent intent = new Intent(appCon, _015_InCourse.class);
        intent.putExtra("course_id", sectionFragment.courseId);
        // CLEAR_TOP brings an existing _015_InCourse back to the top and removes what was stacked
        // above it, instead of piling on a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sectionFragment.startActivityForResult(intent, 1);
        activity.finish();
        // Set after finish so the flip animation replaces the default transition for this switch.
        activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
    }
}
