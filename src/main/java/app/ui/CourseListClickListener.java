/*
 * Handles the course-list choice in the section exit dialog: it logs the action, shows the loading
 * dialog, then calls openCourseParent with the clicked view.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

public class CourseListClickListener implements View.OnClickListener
{
    public final SectionExitDialog sectionFragment;

    public CourseListClickListener(SectionExitDialog sectionFragment)
    {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void onClick(View clicked)
    {
        Activity activity = sectionFragment.getActivity();

        Context appCon = activity.getApplicationContext();

        EventLogger.INSTANCE.logEvent(appCon,
            ScreenName.SECTION_EXIT_WHAT_DOING.code,
            UserAction.GO_TO_COURSE_LIST.code,
            ScreenName.COURSE_LIST.code);

        // The loading dialog is shown before openCourseParent starts its work.
        SectionExitDialog.showLoadingDialog(sectionFragment);
        sectionFragment.openCourseParent(clicked);
    }
}
