/*
 * Handles "continue to the next section" in the section exit dialog. It shows the loading dialog,
 * logs the action, then runs NextLearningTask. On success it parses the score, stores it on the
 * fragment and hands it to handleNextStep. A 401 restarts home unless a pending URL is set, 503
 * shows the maintenance snackbar, and other codes show a connection error. Every failure path also
 * posts to loadingHandler.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.api.loaders.NextLearningTask;
import app.config.error.ConnectionFailedException;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.G3Application;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class ContinueSectionClickListener implements View.OnClickListener
{
    public final SectionExitDialog sectionFragment;
    public final Context context;

    public ContinueSectionClickListener(SectionExitDialog sectionFragment,
        Context context)
    {
        this.sectionFragment = sectionFragment;
        this.context = context;
    }

    @Override
    public void onClick(final View view)
    {
       // The loading dialog goes up before the request starts and stays until handleNextStep or
       // the failure branch closes it.
       SectionExitDialog.showLoadingDialog(sectionFragment);

        Context appCon = sectionFragment.getActivity().getApplicationContext();

        EventLogger.INSTANCE.logEvent(appCon,
            ScreenName.SECTION_EXIT_WHAT_DOING.code,
            UserAction.CONTINUE_TO_NEXT_SECTION.code,
            ScreenName.ANY.code);


        // The constructor's null and false arguments leave the task's optional inputs unset; only
        // the response code and JSON body are used.
        new NextLearningTask(context, null, false, null)
        {
            @Override
            public void onPostExecute(JSONObject result)
            {

                // A response arriving after the fragment is detached or removed is dropped with no UI work.
                if ( sectionFragment.isDetached() || !sectionFragment.isAdded() )
                {
                    // the fragment is no longer attached.
                    return;
                }


                // 200 and 201 both count as success.
                int code = getResponseCode();

                if ( code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED )
                {
                    // score is stored on the fragment before handleNextStep is called with
                    // it.
                    sectionFragment.score = app.parser.ModelParser.parseScore(result);
                    sectionFragment.handleNextStep(sectionFragment.score, view);
                }
                else if ( code == HttpURLConnection.HTTP_UNAUTHORIZED )
                {
                    G3Application app = (G3Application) sectionFragment.getActivity().getApplication();
                    // When a pending URL is already set, home is not restarted and no message is
                    // shown.
                    if ( !app.isPendingUrlSet() )
                    {
                        String msg = sectionFragment.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                        AppUtils.restartHome(sectionFragment.getActivity(), msg);
                    }
                }
                else if ( code == HttpURLConnection.HTTP_UNAVAILABLE )
                {
                    // service unavailable.
                    AppUtils.showMaintenanceSnackbar(sectionFragment.rootView).show();
                }
                else
                {
                    // The exception is built only to turn the response code into a localized
                    // message for the snackbar.
                    try
                    { throw new ConnectionFailedException(sectionFragment.getActivity().getApplicationContext(), getResponseCode()); }
                    catch (ConnectionFailedException e)
                    { AppUtils.makeThemedSnackbar(sectionFragment.rootView, e.message).show(); }
                }
                // handleNextStep closes the loading dialog on its paths; an error closes it here.
                if ( code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED ) sectionFragment.loadingHandler.sendMessage(Message.obtain());
            }
        }.execute(new Uri.Builder[0]);
    }
}
