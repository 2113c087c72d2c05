/*
 * Handles the return-to-home choice in the section exit dialog. It logs the action, starts
 * G3HomeActivity with FLAG_ACTIVITY_CLEAR_TOP so an existing home instance is brought forward with
 * the activities above it removed, finishes the host activity and plays the flip animation.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

import obrirex.castalia.com.obrirex.G3HomeActivity;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class GoHomeClickListener implements View.OnClickListener
{
    public final SectionExitDialog sectionFragment;

    public GoHomeClickListener(SectionExitDialog sectionFragment)
    {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void onClick(View _view)
    {
        Activity activity = sectionFragment.getActivity();

        Context appCon = activity.getApplicationContext();

        EventLogger.INSTANCE.logEvent(appCon,
            ScreenName.SECTION_EXIT_WHAT_DOING.code,
            UserAction.RETURN_TO_HOME_PAGE.code,
            ScreenName.HOME.code);

        Intent intent = new Intent(appCon, G3HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started from the activity, not the fragment, since the host is finished right after.
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
    }
}
