/*
 * Shows one badge in a full-screen dialog. The badge arrives as the serializable "badge" argument
 * and is read during attach. onCreateDialog builds a title-less white dialog from the layout and
 * fills the image, name, unlock date, message and description from the badge. A badge counts as
 * locked when unlockedAt is null, empty or the text "null". A locked badge gets the lock image, an
 * invisible date and no message. The close icon cancels the dialog through
 * BadgeDialogCancelListener, which reaches onCancel and logs a back action toward the my-page
 * screen. onDestroy drops the view references and the image drawable.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.courses.model.BadgeNeo;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class BadgeDetailDialog extends DialogFragment
{
    public BadgeNeo badge;

    public TextView closeIcon;
    public CroppableImageView badgeImage;
    public TextView nameText;
    public TextView dateText;
    public TextView messageText;
    public TextView descriptionText;

    /**
     * Reads the badge passed in the arguments; it is needed by onCreateDialog.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        badge = ((BadgeNeo) getArguments().getSerializable("badge"));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // super.onAttach(context) also routes here, so the isPreMarshmallow guard keeps newer
        // platforms from reading the argument twice, while older ones, which call only this
        // overload, still get the badge.
        if ( AppUtils.isPreMarshmallow() )
        { badge = ((BadgeNeo) getArguments().getSerializable("badge")); }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Runs for every cancel, including the close icon, which cancels rather than dismisses, so
        // each close logs exactly once; getActivity must still be non-null here.
        Activity attachedActivity = this.getActivity();

        Context appCon = attachedActivity.getApplicationContext();
        // The badge id is the event's target id, so badge must already be set by onAttach.
        int targetId = badge.id;

        EventLogger.INSTANCE.logEvent(appCon,
            ScreenName.BADGE_DETAILS.code,
            UserAction.BACK.code,
            ScreenName.MY_PAGE.code,
            targetId);

        super.onCancel(dialog);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, or the platform rejects the request once
        // content exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.cp_dialog__badge_detail);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        closeIcon = (TextView) dialog.findViewById(R.id.closeIconText);
        badgeImage = (CroppableImageView) dialog.findViewById(R.id.badgeImage);
        nameText = (TextView) dialog.findViewById(R.id.badgeName);
        dateText = (TextView) dialog.findViewById(R.id.badgeGetDate);
        messageText = (TextView) dialog.findViewById(R.id.badgeMessage);
        descriptionText = (TextView) dialog.findViewById(R.id.badgeDescription);

        Context con  = getActivity().getApplicationContext();
        Typeface iconTypeface = AppUtils.loadIconFont(con);
        closeIcon.setTypeface(iconTypeface);
        closeIcon.setText(String.valueOf('\uf00d'));
        closeIcon.setOnClickListener(new BadgeDialogCancelListener(this));

        // Locked badges show the lock image; an unlockedAt that is null, empty or the literal
        // "null" all count as locked.
        if ( com.google.common.base.Strings.isNullOrEmpty(badge.unlockedAt) || badge.unlockedAt.equalsIgnoreCase("null") )
        { badgeImage.loadFromString(badge.getImageLockUrl()); }
        else
        { badgeImage.loadFromString(badge.imageUnlockUrl); }

        nameText.setText(badge.name);

        // The same locked test drives the text: INVISIBLE keeps the date's space in the layout,
        // while GONE removes the message entirely.
        if ( com.google.common.base.Strings.isNullOrEmpty(badge.unlockedAt) || badge.unlockedAt.equalsIgnoreCase("null") )
        {
            dateText.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.GONE);
        }
        else
        {
            String date = "";
            // The part before the first "T" is the date, so "YYYY-MM-DDThh:mm" becomes
            // "YYYY/MM/DD"; unlockedAt must contain a "T" here.
            int tIndex = badge.unlockedAt.indexOf("T");
            date = badge.unlockedAt.substring(0,tIndex).replaceAll("-","/");
            date = date.substring(0,tIndex);
            // The formatted date is inserted into the badgeGetDate string resource as its format
            // argument.
            dateText.setText(getString(R.string.badgeGetDate, date));
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(badge.message);
        }

        descriptionText.setText(badge.description);

        return dialog;
    }

    @Override
    public void onDestroy()
    {
        {
            closeIcon = null;
        }

        // unloading memory for the previously loaded image; the reference is nulled as well.
        ImageView image = badgeImage;
        // Clearing the drawable releases the loaded bitmap before the reference is nulled; the
        // null check covers a destroy that happens before onCreateDialog ran.
        if ( image != null )
        {
            image.setImageDrawable(null);
            badgeImage = null;
        }
        {
            nameText = null;
            dateText = null;
            messageText = null;
            descriptionText = null;
        }

        super.onDestroy();
    }
}
