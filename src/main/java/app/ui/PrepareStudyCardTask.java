/*
 * Finishes the "open a section" step of the section exit dialog once the course data arrives. On
 * success it parses the course book, finds the chapter and section whose ids match the target
 * Points, and takes the section's first card or null when there are none. It stores ids, section,
 * sibling sections and card in a Bundle on the application and opens PrepareStudyCard without
 * extras. Failure paths restart home, show a maintenance or connection-error message, and
 * re-enable the clicked view. Each path ends by posting to loadingHandler.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import kotlin.jvm.functions.Function2;

import app.api.loaders.CourseTask;
import app.config.error.ConnectionFailedException;
import app.courses.model.Card;
import app.courses.model.Chapter;
import app.courses.model.Section;
import app.courses.model.Score.Points;
import app.parser.AppUtils;
import app.parser.ModelParser;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.PrepareStudyCard;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class PrepareStudyCardTask extends CourseTask
{
    public final Activity activity;
    public final SectionExitDialog sectionFragment;
    /**
     * Holds the course, chapter and section ids to open; the constructor's Function2, also named
     * target, goes only to CourseTask.
     */
    public final Points target;
    public final View clickedView;

    public PrepareStudyCardTask(
        SectionExitDialog sectionFragment,
        Context con,
        int courseId,
        Function2 target,
        Activity activity,
        Points points,
        View clicked
    )
    {
        super(con, courseId, target);
        this.sectionFragment = sectionFragment;
        this.activity = activity;
        this.target = points;
        this.clickedView = clicked;
    }

    @Override
    public void onPostExecute(JSONObject result)
    {
        // Only a detached fragment is checked here; in that case neither the loading dialog nor
        // the clicked view is reset.
        if ( sectionFragment.isDetached() )
        {
            // the fragment is no longer attached.
            return;
        }

        Context appCon = activity.getApplicationContext();

        G3Application app = (G3Application) activity.getApplication();

        int code = getResponseCode();

        if ( (code == HttpURLConnection.HTTP_OK) || (code == HttpURLConnection.HTTP_CREATED) )
        {
            // chapters is searched by chapterId; parent stays null if no chapter matches, and the
            // section loop below needs it found.
            Chapter[] chapters = ModelParser.parseBook(result).chapters;

            //  finding the parent chapter
            Chapter parent = null;
            for (Chapter chap: chapters)
            {
                if ( target.chapterId == chap.id )
                {
                    parent = chap;
                    break;
                }
            }

            // finding the parent section
            Section section = null;
            // The section must exist in the matched chapter, since section.cards is read right
            // after.
            for (Section sec: parent.sections)
            {

                int id = target.sectionId;
                if ( id == sec.id )
                {
                    section = sec;
                    break;
                }
            }

            // we're going to the first study card
            Card studycard = section.cards.isEmpty() ? null : section.cards.get(0);

            // the sibling sections are passed along as well.
            Bundle bundle = new Bundle();
            bundle.putInt("chapter_id", target.chapterId);
            bundle.putInt("course_id", target.courseId);
            bundle.putInt("section_id", target.sectionId);
            // studycard_id is written only when the section has a card, while "studycard" is
            // stored even when null.
            if (studycard != null) bundle.putInt("studycard_id", studycard.id);
            bundle.putSerializable("section", section);
            bundle.putSerializable("sections", parent.sections);
            bundle.putSerializable("studycard", studycard);

            // saving the job done to the application object
            app.setSavedState(bundle);

            // The intent carries no extras; PrepareStudyCard gets its data through the saved state
            // on the application.
            Intent intent = new Intent(appCon, PrepareStudyCard.class);

            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);

            // The clicked view was disabled elsewhere before this task ran; every finished path
            // except 401 with a pending URL set makes it clickable again.
            clickedView.setClickable(true);
            activity.finish();
        }
        else if ( code == HttpURLConnection.HTTP_UNAUTHORIZED )
        {
            // When a pending URL is already set, nothing is shown and the clicked view stays
            // unclickable.
            if ( !app.isPendingUrlSet() )
            {
                String msg = appCon.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                AppUtils.restartHome(activity, msg);

                clickedView.setClickable(true);
            }
        }
        else if ( code == HttpURLConnection.HTTP_UNAVAILABLE )
        {
            // service unavailable.
            AppUtils.showMaintenanceSnackbar(sectionFragment.rootView);
            // making the clicked view clickable again
            clickedView.setClickable(true);
        }
        else
        {
            // The exception is built only to turn the response code into a message; finally
            // re-enables the view whether or not a snackbar appears.
            try
            { throw new ConnectionFailedException(appCon, getResponseCode()); }
            catch (ConnectionFailedException e)
            { AppUtils.makeThemedSnackbar(sectionFragment.rootView, e.message).show(); }
            finally
            {
                // no matter what happened, make the clicked view clickable again
                clickedView.setClickable(true);
            }
        }

        // Runs on every path after the detach check, so the loading dialog is closed on both
        // success and failure.
        sectionFragment.loadingHandler.sendMessage(Message.obtain());
    }
}
