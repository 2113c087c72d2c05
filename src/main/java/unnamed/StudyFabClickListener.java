/*
 * Dispatches clicks on the study floating action buttons by an action code fixed at construction,
 * with the target cast to StartStudyFAB on each click. Code 0 logs an event and opens the child
 * buttons; 1 only hides them; 2 and 3 log, hide, then forward the clicked view to the FAB's child
 * listener as a course-list or continue-study click; 4 logs the close and hides. Each logged event
 * goes through EventLogger with the application context and three screen or action codes.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import app.home.StartStudyClickListener;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.study.nav.log.LogUtils;

import obrirex.castalia.com.obrirex.customparts.home.StartStudyFAB;

import kotlin.jvm.internal.Intrinsics;

public final class StudyFabClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public StudyFabClickListener(int action, Object target) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                StartStudyFAB fab = (StartStudyFAB) target;
                Context context = fab.getContext();
                // Kotlin's check throws if getContext returns null, so nothing is logged and the
                // child buttons are not shown.
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                EventLogger.INSTANCE.logEvent(context.getApplicationContext(), ScreenName.HOME.code, UserAction.LEARN_NEXT.code, ScreenName.LEARNING_MENU.code);
                ((StartStudyFAB) target).showChildFab();
                return;
            }
            case 1: {
                StartStudyFAB fab = (StartStudyFAB) target;
                // Code 1 closes the buttons without logging an event.
                fab.hideStudyButtons();
                return;
            }
            case 2: {
                {
                    StartStudyFAB fab = (StartStudyFAB) target;
                    Context context = fab.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    EventLogger.INSTANCE.logEvent(context.getApplicationContext(), ScreenName.LEARNING_MENU.code, UserAction.GO_TO_COURSE_LIST.code, ScreenName.COURSE_LIST.code);
                    ((StartStudyFAB) target).hideStudyButtons();
                }
                // instanceof is false for a null listener, so with no listener set the click ends
                // after hiding. The listener is fetched again below and cast to
                // StartStudyClickListener, which throws ClassCastException for any other
                // ChildFabClickListener implementation.
                if (((StartStudyFAB) target).getOnClickChildFABListener() instanceof StartStudyFAB.ChildFabClickListener) {
                    StartStudyFAB.ChildFabClickListener childListener = ((StartStudyFAB) target).getOnClickChildFABListener();
                    if (childListener == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // The view passed to onClick must not be null here, or the check throws before
                    // forwarding.
                    Intrinsics.checkExpressionValueIsNotNull(view, "v");

                    ((StartStudyClickListener) childListener).onCourseListClick(view);
                }
                return;
            }
            case 3: {
                // The TAG value is read and not used; the log line below passes the literal tag
                // string.
                StartStudyFAB.Companion.getTAG();
                LogUtils.log("StartStudyFAB", "studyContinueFAB Click");
                StartStudyFAB fab = (StartStudyFAB) target;
                Context context = fab.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                EventLogger.INSTANCE.logEvent(context.getApplicationContext(), ScreenName.LEARNING_MENU.code, UserAction.LEARN_NEXT.code, ScreenName.ANY.code);
                ((StartStudyFAB) target).hideStudyButtons();
                // Same forwarding as code 2, but to onContinueStudyClick.
                if (((StartStudyFAB) target).getOnClickChildFABListener() instanceof StartStudyFAB.ChildFabClickListener) {
                    StartStudyFAB.ChildFabClickListener childListener = ((StartStudyFAB) target).getOnClickChildFABListener();
                    if (childListener == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    Intrinsics.checkExpressionValueIsNotNull(view, "v");

                    ((StartStudyClickListener) childListener).onContinueStudyClick(view);
                }
                return;
            }
            case 4: {
                {
                    StartStudyFAB fab = (StartStudyFAB) target;
                    Context context = fab.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    // Logs CLOSE_X with the LEARNING_MENU and HOME codes, then hides the buttons.
                    EventLogger.INSTANCE.logEvent(context.getApplicationContext(), ScreenName.LEARNING_MENU.code, UserAction.CLOSE_X.code, ScreenName.HOME.code);
                    ((StartStudyFAB) target).hideStudyButtons();
                }
                return;
            }
        }

        // Action codes outside 0 to 4 throw NullPointerException.
        throw null;
    }
}
