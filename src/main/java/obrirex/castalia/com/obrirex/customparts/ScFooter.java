/*
 * Footer bar holding a next button, a submit button, a contact link and a background behind the
 * buttons, all inflated from one layout into this view. Callers wire each button with a click
 * listener, which also makes it visible and, for next and submit, themes its background, and they
 * can hide or blank the buttons afterwards. The contact link opens a mail app addressed to the
 * admin email stored in preferences, with the card id in the subject.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.prefs.SettingsKt;
import app.study.nav.view.ViewUtils;
import app.theme.ThemeColors;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ScFooter extends RelativeLayout {
    public TextView contactText;
    public TextView submitText;
    public TextView nextCardText;
    public View nextCardBackground;
    public Activity activity;

    public ScFooter(Context context) {
        this(context, null);
    }

    public ScFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Needs an Activity context, used to start the mail intent and to reach the application
        // context; any other context throws.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException();

        } else {
            activity = (Activity) context;
        }
        initViews(context);
    }

    public void initViews(Context context) {
        // Attaching to this makes the footer views children of this layout, and the lookups expect
        // those ids to be in it.
        View root = LayoutInflater.from(context).inflate(R.layout.cp_sc__footer, this, true);
        nextCardText = (TextView) root.findViewById(R.id.scFooterNextCardText);
        contactText = (TextView) root.findViewById(R.id.scFooterContactText);
        submitText = (TextView) root.findViewById(R.id.scFooterSubmitText);
        nextCardBackground = root.findViewById(R.id.scFooterNextCardTextBG);
    }

    /**
     * Blanks the next button and gives it an empty background, but keeps its listener and
     * clickability.
     */
    public void resetNextCardButton() {
        nextCardText.setBackgroundResource(R.drawable.sc_empty_footer_background);
        nextCardText.setVisibility(View.VISIBLE);
        nextCardText.setText("");
    }

    public void hideNextButton() {
        nextCardText.setVisibility(View.GONE);
        nextCardBackground.setVisibility(View.GONE);
    }

    /**
     * GONE frees the link's space, whereas makeContactInvisible keeps it.
     */
    public void hideContactText() {
        contactText.setVisibility(View.GONE);
    }


    //テストセットでの次ボタン
    public void setNextButtonOnClickTestSet(OnClickListener next) {
        nextCardText.setOnClickListener(next);
        nextCardText.setClickable(true);
        nextCardText.setTextColor(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.test_set_next_text_pressed_selector));

        nextCardText.setText(getContext().getString(R.string.toNext));
        nextCardText.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    public void setNextButtonOnClick(OnClickListener next) {
        nextCardText.setOnClickListener(next);
        nextCardText.setBackgroundResource(R.drawable.sc_footer_background);
        nextCardText.setClickable(true);
        nextCardText.setText(getContext().getString(R.string.toNext));
        nextCardText.setVisibility(View.VISIBLE);

        // The themed tint is applied after the plain background resource has been set.
        ThemeColors themeColors = new ThemeColors(activity.getApplicationContext());
        Drawable tintedDrawable = themeColors.tintDrawable(R.drawable.sc_footer_background_base);
        ViewUtils.setViewBackground(nextCardText, tintedDrawable);

        nextCardBackground.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    public void setSubmitButtonOnClick(OnClickListener submit) {
        submitText.setVisibility(View.VISIBLE);
        submitText.setOnClickListener(submit);

        ThemeColors themeColors = new ThemeColors(activity.getApplicationContext());
        Drawable tintedDrawable = themeColors.tintDrawable(R.drawable.sc_footer_background_base);
        ViewUtils.setViewBackground(submitText, tintedDrawable);

        nextCardBackground.setVisibility(View.VISIBLE);
    }

    /**
     * The admin email is read from default preferences at click time, so a changed setting applies
     * without rewiring, and the card id fills the subject template.
     */
    public void settingContanctText(final int cardId) {
        contactText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String email = SettingsKt.getAdminEmail(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
                Uri uri = Uri.parse("mailto:" + email);
                // ACTION_SENDTO with a mailto URI limits the choice to mail apps.
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mailSubjectCardId, cardId));
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No mail app is installed; nothing to open.
                }
            }
        });
    }

    public void makeContactInvisible() {
        contactText.setVisibility(View.INVISIBLE);
    }

}
