/*
 * Full-screen white dialog that lets the user choose where to go after finishing a section: home,
 * the course list, the chapter list or the next section. The chapter list is offered only when a
 * positive course id was given. newInstance stores the arguments, the onAttach overrides copy the
 * icon URL and course id into fields, and onCreateDialog reads them to decide what to show and
 * attaches one listener per option. handleNextStep and openCourseParent start the target activity
 * and finish the current one. They message loadingHandler, which showLoadingDialog must set
 * beforehand.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.study.nav.log.LogUtils;
import app.common.DismissHandler;
import app.courses.model.Score;
import app.courses.model.Section;
import app.parser.AppUtils;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.study.nav.view.ViewUtils;
import app.theme.ThemeColors;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex._014_CourseParentNeo;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.net.URL;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * 学習済みセクションからの遷移先選択ダイアログを表示します。
 *
 */
public class SectionExitDialog extends DialogFragment {

    // data
    public URL iconUrl;
    /**
     * Zero or a negative value hides the chapter list option.
     */
    public int courseId;
    public Score score;

    // layout
    public ViewGroup rootView;
    public TextView closeIconText;
    public CroppableImageView profileImage;
    public TextView toHomeText;
    public TextView toCourseListText;
    public TextView toChapterListText;
    public TextView toNextSectionText;

    /**
     * Set by showLoadingDialog and null until then, so any navigation path that sends a message to
     * it needs that call first.
     */
    public DismissHandler loadingHandler;

    // fragment
    public Context context;

    /**
     * ダイアログ・フラグメントのインスタンスを生成します。
     * @param iconUrl アイコンURL
     * @param nextSection 次のセクション
     * @param sections セクションリスト
     * @param isFromCourseSummary コース概要経由かフラグ
     * @param courseId コースID
     */
    public static SectionExitDialog newInstance(URL iconUrl, Section nextSection, Object[] sections, boolean isFromCourseSummary, int courseId) {
        // All values go through the arguments Bundle, so they survive the system recreating the
        // fragment.
        SectionExitDialog dialog = new SectionExitDialog();
        Bundle args = new Bundle();
        args.putSerializable("icon_url", iconUrl);
        args.putSerializable("next_section", nextSection);
        // The Object[] is stored as a Serializable, so its elements must also be serializable when
        // the Bundle is parceled.
        args.putSerializable("sections", sections);
        args.putBoolean("is_from_course_summary", isFromCourseSummary);
        args.putInt("course_id", courseId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

        // The framework calls onAttach(Context) on newer platforms, and its super call reaches
        // this method. Parsing only when AppUtils.isPreMarshmallow() is true keeps the arguments
        // from being parsed twice.
        if (AppUtils.isPreMarshmallow()) {
            parseArguments(getArguments());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtils.INSTANCE.log("SectionExitDialog", "onCancel()");

        // Logs a BACK user action together with the section-exit and section-end screen codes;
        // context was set in onAttach, before any cancel can occur.
        EventLogger.INSTANCE.logEvent(context.getApplicationContext(), ScreenName.SECTION_EXIT_WHAT_DOING.code, UserAction.BACK.code, ScreenName.SECTION_END.code);

        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The full-screen flag hides the status bar while the dialog is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.cp_dialog__section_exit_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootView = (ViewGroup)dialog.findViewById(R.id.dialogRootView);
        closeIconText = (TextView)dialog.findViewById(R.id.closeIconText);
        profileImage = (CroppableImageView)dialog.findViewById(R.id.profileImage);
        toHomeText = (TextView)dialog.findViewById(R.id.toHomeText);
        toCourseListText = (TextView)dialog.findViewById(R.id.toCourseListText);
        toChapterListText = (TextView)dialog.findViewById(R.id.toChapterListText);
        toNextSectionText = (TextView)dialog.findViewById(R.id.toNextSectionText);

        final Typeface iconFont = AppUtils.loadIconFont(getActivity().getApplicationContext());
        closeIconText.setTypeface(iconFont);
        closeIconText.setText(String.valueOf((char)0xF00D));
        // The close text is drawn with the icon font, so its character is a glyph from that font;
        // tapping it runs SectionDialogCancelListener.
        closeIconText.setOnClickListener(new SectionDialogCancelListener(this));

        // Without an icon URL, the profile image keeps whatever its layout provides.
        if (iconUrl != null) {
            profileImage.setCropSize(getResources().getDimensionPixelSize(R.dimen.scSectionExitProfileImageWidth), getResources().getDimensionPixelSize(R.dimen.scSectionExitProfileImageHeight));
            profileImage.loadFromUrl(iconUrl);
        }

        toHomeText.setOnClickListener(new GoHomeClickListener(this));
        toCourseListText.setOnClickListener(new CourseListClickListener(this));

        // courseId was filled by parseArguments during onAttach, which the lifecycle runs before
        // onCreateDialog.
        if (courseId > 0) {
            toChapterListText.setOnClickListener(new ChapterListClickListener(this));
        } else {
            toChapterListText.setVisibility(View.GONE);
        }

        final Activity finalActivity = getActivity();
        // The activity is captured now because getActivity() returns null once the fragment is
        // detached, and clicks come later.
        toNextSectionText.setOnClickListener(new ContinueSectionClickListener(this, finalActivity));

        ThemeColors themeColors = new ThemeColors(getActivity().getApplicationContext());
        // Each of the four options gets a pressed-state background from the theme colors.
        ViewUtils.setViewBackground(toHomeText, themeColors.pressedColorDrawable());
        ViewUtils.setViewBackground(toChapterListText, themeColors.pressedColorDrawable());
        ViewUtils.setViewBackground(toNextSectionText, themeColors.pressedColorDrawable());
        ViewUtils.setViewBackground(toCourseListText, themeColors.pressedColorDrawable());

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Parses unconditionally; on platforms that call only onAttach(Activity), that override
        // does the parsing instead.
        parseArguments(getArguments());
    }

    public final void parseArguments(Bundle extras) {
        // Throws if the arguments are missing, so the fragment should be created through
        // newInstance. Only iconUrl and courseId end up in fields, for onCreateDialog to read.
        this.iconUrl = (URL)extras.getSerializable("icon_url");
        Section nextSection = (Section)extras.getSerializable("next_section");
        Object[] sections = (Object[])extras.getSerializable("sections");
        final boolean isFromCourseSummary = extras.getBoolean("is_from_course_summary");
        this.courseId = extras.getInt("course_id");
    }

    /**
     * sc.type must not be null, because a switch on a null String throws NullPointerException. Any
     * value other than the four cases does nothing.
     */
    public final void handleNextStep(Score sc, View view) {
        switch (sc.type) {
            case "no_next" :
                // "no_next" leads to the course parent screen through openCourseParent.
                openCourseParent(view);
                break;

            case "next_card" :
                final Score.Points points = sc.points;
                final Activity activity = getActivity();
                final Bundle bundle = new Bundle();

                // The Intent below carries no extras; these ids are handed over by storing this
                // bundle in the application's saved state.
                bundle.putInt("studycard_id", points.cardId);
                bundle.putInt("chapter_id", points.chapterId);
                bundle.putInt("course_id", points.courseId);
                bundle.putInt("section_id", points.sectionId);

                G3Application g3app = (G3Application)activity.getApplication();
                g3app.setSavedState(bundle);

                // Dismisses the loading dialog before leaving, which needs loadingHandler already
                // set by showLoadingDialog.
                loadingHandler.sendMessage(Message.obtain());

                Intent intent = new Intent(activity.getApplicationContext(), PrepareStudyCard.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

                view.setClickable(true);
                // Finishing after starting the next activity removes this one from the back stack,
                // so Back does not return here.
                activity.finish();
                break;

            case "chapter_list" :
                final Score.Points points2 = sc.points;

                final Activity activity2 = getActivity();
                final Intent intent2 = new Intent(activity2.getApplicationContext(), _015_InCourse.class);

                intent2.putExtra("course_id", points2.courseId);
                // If _015_InCourse is already in the task, CLEAR_TOP closes the activities above
                // it instead of stacking another copy on top.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity2.startActivityForResult(intent2, 1);
                activity2.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);

                view.setClickable(true);
                activity2.finish();
                // Here the loading dialog is dismissed after finish(), the reverse of the
                // "next_card" order.
                loadingHandler.sendMessage(Message.obtain());
                break;

            case "testset_explain" :
                final Score.Points points3 = sc.points;

                final Activity activity3 = getActivity();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity3.getApplicationContext());
                final int playerId = pref.getInt("player_id", -1);
                final String apiToken = pref.getString("api_token", "");

                // Unlike the other cases, this one does not finish the activity or message
                // loadingHandler here; the fragment and the view are handed to
                // PrepareStudyCardTask.
                PrepareStudyCardTask preparePartTestTask = new PrepareStudyCardTask(this, activity3.getApplicationContext(), points3.courseId, null, activity3, points3, view);
                preparePartTestTask.execute();
                break;
        }
    }

    public final void openCourseParent(View view) {
        // コース・パーレントヘ
        final Activity activity = getActivity();
        // Returns without navigating if the fragment has lost its activity or is detached, since
        // the activity is needed to start the next screen.
        if (activity == null || isDetached()) {
            return;
        }
        final Context con = activity.getApplicationContext();

        loadingHandler.sendMessage(Message.obtain());

        Intent intent = new Intent(con, _014_CourseParentNeo.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);

        view.setClickable(true);
        activity.finish();
    }

    public static void showLoadingDialog(SectionExitDialog fragment) {
        // A detached fragment has no activity to show the progress dialog in, so nothing is shown
        // and loadingHandler is left unchanged.
        if (fragment.isDetached()) {
            return;
        }

        final ProgressDialog newFragment = ProgressDialog.newInstance(0, R.string.msg_loadingNow);
        FragmentManager fm = fragment.getActivity().getFragmentManager();
        newFragment.show(fm, "LibraryLoadingDialog");

        // Storing the handler on the fragment lets handleNextStep and openCourseParent close this
        // progress dialog later.
        fragment.loadingHandler = new DismissHandler(newFragment);
    }

}
