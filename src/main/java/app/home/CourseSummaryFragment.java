/*
 * Shows one course's summary. On attach it reads the course id from the fragment arguments and
 * starts a CourseLoader. When the loader finishes, the JSON is parsed into a Book, the header
 * image and description are filled in, and one chapter card is inflated per chapter, with section
 * title rows whose study cards are bound by ChapterCardBinder. onLoadFinished relies on the views
 * found in onCreateView and on the inflater taken in onActivityCreated. Non-success statuses are
 * turned into an account, maintenance or connection message. The nested holders keep the views of
 * a chapter card, a section title row and a study card.
 */
package app.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.api.loaders.BaseLoader;
import app.api.loaders.CourseLoader;
import app.config.error.ConnectionFailedException;
import app.theme.ThemeColors;
import app.courses.model.Book;
import app.courses.model.Chapter;
import app.courses.model.Section;
import app.study.chapter.ChapterCardBinder;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex.customparts.CroppableImageView;
import obrirex.castalia.com.obrirex.customparts.TriangleParts;

import app.parser.ModelParser;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class CourseSummaryFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Host activity, cast from the attached context in initFragment. A host that is not a
     * _015_InCourse fails there with a ClassCastException.
     */
    public _015_InCourse activity;
    /**
     * Binds the cards of a section into a chapter card. It receives this fragment and is rebuilt
     * on every initFragment call.
     */
    public ChapterCardBinder sectionBinder;
    public Book course;
    public int courseId;
    public LinearLayout chaptersLayout;
    public CroppableImageView courseImage;
    public RelativeLayout chapterLoadingProgress;
    public TextView courseDescriptionTitleText;
    public TextView courseDescriptionText;
    /**
     * Mirrors course.chapters after each successful load. The list is cleared and refilled in the
     * same order, so index i here matches index i in the Book.
     */
    public ArrayList<Chapter> chapters;
    /**
     * Holds one holder per inflated chapter card, in the same order as chapters.
     */
    public ArrayList<ChapterCardHolder> chapterHolders;
    public LoaderManager loaderManager;
    public LayoutInflater layoutInflater;
    public View rootView;

    public void refresh() {
    }

    @Override // android.app.Fragment
    public void onStart() {
        // The progress overlay is shown on every start. It is hidden only when a result arrives in
        // the 200/201 branch or in the default error branch.
        this.chapterLoadingProgress.setVisibility(0);
        super.onStart();
    }

    @Override // android.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        initFragment(context);
    }

    /**
     * initFragment runs from this overload only when AppUtils.isPreMarshmallow() is true.
     * onAttach(Context) always runs it.
     */
    @Override // android.app.Fragment
    public void onAttach(Activity attachedActivity) {
        super.onAttach(attachedActivity);
        if (AppUtils.isPreMarshmallow()) {
            initFragment(attachedActivity);
        }
    }

    /**
     * Creates fresh lists and a fresh binder, then starts the loader with id 1510. The same id
     * must be used by reloadCourse. If a loader with that id already exists, initLoader reuses it
     * and redelivers its last result instead of creating a new one.
     */
    public final void initFragment(Context context) {
        this.sectionBinder = new ChapterCardBinder(this);
        this.chapters = new ArrayList<>();
        this.chapterHolders = new ArrayList<>();
        new ArrayList<>();
        this.activity = (_015_InCourse) context;
        this.loaderManager = getLoaderManager();
        // getInt returns 0 when "course_id" is missing, and getArguments() must not be null here.
        this.courseId = getArguments().getInt("course_id");
        this.loaderManager.initLoader(1510, null, this);
    }

    @Override // android.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.layoutInflater = getActivity().getLayoutInflater();
    }

    @Override // android.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current id back into the arguments, so a recreated fragment's initFragment
        // reads the course last set by reloadCourse instead of the one it was first created with.
        getArguments().putInt("course_id", this.courseId);
        super.onSaveInstanceState(outState);
    }

    @Override // android.app.Fragment
    public void onStop() {
        super.onStop();
    }

    /**
     * Takes the new id from the intent, with -1 if the extra is absent. restartLoader drops the
     * old loader and calls onCreateLoader again, so the new CourseLoader captures the updated
     * courseId. forceLoad starts it at once.
     */
    public void reloadCourse(Intent intent) {
        this.courseId = intent.getIntExtra("course_id", -1);
        getLoaderManager().restartLoader(1510, null, this).forceLoad();
    }

    /**
     * Returns null before initFragment has set the activity.
     */
    public Context getAppContext() {
        Activity inCourse = this.activity;
        if (inCourse != null) {
            return inCourse.getApplicationContext();
        }
        return null;
    }

    @Override // android.app.LoaderManager.LoaderCallbacks
    public Loader<JSONObject> onCreateLoader(int i, Bundle bundle) {
        // The loader id and bundle are ignored. The loader keeps the courseId it was built with,
        // so changing courseId alone does not affect a running loader, which is why reloadCourse
        // restarts it.
        return new CourseLoader(this.activity, this.courseId);
    }

    @Override // android.app.LoaderManager.LoaderCallbacks
    public void onLoadFinished(Loader loader, Object obj) {
        JSONObject userInfo = (JSONObject) obj;
        BaseLoader courseLoader = (CourseLoader) loader;
        // The loader state is compared as an HTTP status: 200 and 201 share the success branch.
        switch (courseLoader.getState()) {
            case 200:
            case 201:
                // When parseBook returns null, only an error message is shown. The progress
                // overlay is still hidden after the if/else.
                this.course = ModelParser.parseBook(userInfo);
                Book book = this.course;
                if (book != null) {
                    if (book.imageUrl != null) {
                        this.courseImage.loadFromString(this.course.imageUrl);
                    }
                    this.courseDescriptionTitleText.setText(this.course.title);
                    this.courseDescriptionText.setText(this.course.description);
                    // Clearing lists and views first stops a second result, for example after
                    // reloadCourse, from appending duplicate chapter cards.
                    this.chapters.clear();
                    this.chapterHolders.clear();
                    this.chaptersLayout.removeAllViews();
                    int i = 0;
                    while (true) {
                        Chapter[] chapterArr = this.course.chapters;
                        if (i >= chapterArr.length) {
                            break;
                        }
                        Chapter chapter = chapterArr[i];
                        this.chapters.add(chapter);
                        View createView = this.layoutInflater.inflate(R.layout.cp__course_chapter_card, null);
                        RelativeLayout relativeLayout = (RelativeLayout) createView.findViewById(R.id.chapterTitleLayout);
                        // A chapter status of exactly 2 gets the clear_chapter_green title
                        // background; every other status gets lightBlue.
                        boolean cleared = (chapter.status == 2);
                        if (cleared) {
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.clear_chapter_green));
                        } else {
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.lightBlue));
                        }
                        final ChapterCardHolder holder = new ChapterCardHolder(createView);
                        // Because chapters was cleared before the loop and gets one add per
                        // iteration, get(i) returns the same Chapter just added.
                        final Chapter listedChapter = this.chapters.get(i);
                        holder.informationImage.setOnClickListener(new ChapterInfoClickListener(this, listedChapter));
                        holder.name.setText(listedChapter.name);
                        if (listedChapter.imageUrl != null) {
                            holder.image.loadFromUrl(listedChapter.imageUrl);
                        } else {
                            holder.image.setImageDrawable(null);
                        }
                        // Only chapters with a sections array get the expand toggle and a hidden
                        // overlay (8, GONE). Chapters without one keep no toggle and show the
                        // overlay (0, VISIBLE) over the card.
                        if (listedChapter.sections != null) {
                            holder.titleLayout.setOnClickListener(new ChapterToggleClickListener(this, holder));
                            holder.overlayView.setVisibility(8);
                            for (final Section section : listedChapter.sections) {
                                View createView2 = this.layoutInflater.inflate(R.layout.cp__chapter_card_section_title, null);
                                final SectionTitleHolder sectionHolder = new SectionTitleHolder(createView2);
                                sectionHolder.titleText.setText(section.title);
                                holder.cardLayout.addView(createView2);
                                // The height is set after addView because a view inflated with a
                                // null parent only gets LayoutParams once it is added to
                                // cardLayout.
                                createView2.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.inCourseSummarySectionTitleHeight);
                                // Section title rows are added hidden, so a freshly built chapter
                                // card shows only its title row.
                                createView2.setVisibility(8);
                                // A section whose cards are null still adds a hidden title row,
                                // but it is neither bound nor recorded in holder.sectionTitles.
                                if (section.cards != null) {
                                    // isTestSet selects bindTestSet instead of bindCards. Both
                                    // calls get the same courseId, section, chapter and holders.
                                    if (section.isTestSet) {
                                        this.sectionBinder.bindTestSet(this.layoutInflater, this.courseId, section, listedChapter, holder, sectionHolder);
                                    } else {
                                        this.sectionBinder.bindCards(this.layoutInflater, this.courseId, section, listedChapter, holder, sectionHolder);
                                    }
                                    holder.sectionTitles.add(sectionHolder);
                                }
                            }
                        } else {
                            holder.overlayView.setVisibility(0);
                        }
                        this.chapterHolders.add(holder);
                        this.chaptersLayout.addView(createView);
                        i++;
                    }
                } else {
                    this.activity.showMessage(getString(R.string.err_failedToConnectToTheServer));
                }
                // chapterLoadingProgress is null when onCreateView has not run, hence the check
                // before hiding it.
                RelativeLayout relativeLayout2 = this.chapterLoadingProgress;
                if (relativeLayout2 != null) {
                    relativeLayout2.setVisibility(8);
                    return;
                }
                return;
            case 401:
                // Restarts the home screen with the account message only when the application has
                // no pending URL set. Otherwise nothing happens, and the progress overlay stays
                // visible.
                if (!((G3Application) this.activity.getApplication()).isPendingUrlSet()) {
                    AppUtils.restartHome(this.activity, getString(R.string.err_thisAccountIsCurrentlyNotAvailable));
                    return;
                }
                return;
            case 503:
                // On 503 only showBar() runs, and the progress overlay is not hidden.
                this.activity.showBar();
                return;
            default:
                try {
                    // The exception is thrown and caught at once, only to build its message from
                    // the status code.
                    throw new ConnectionFailedException(this.activity.getApplicationContext(), courseLoader.getState());
                } catch (ConnectionFailedException exception) {
                    this.activity.showMessage(exception.message);
                    RelativeLayout relativeLayout3 = this.chapterLoadingProgress;
                    if (relativeLayout3 != null) {
                        relativeLayout3.setVisibility(8);
                        return;
                    }
                    return;
                }
        }
    }

    @Override // android.app.LoaderManager.LoaderCallbacks
    public void onLoaderReset(Loader loader) {
        // Stops the loader when its data is reset. No views or lists are cleared here.
        loader.stopLoading();
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into container without attaching, as a Fragment's onCreateView
        // must do, because the framework adds the returned view itself.
        View view = inflater.inflate(R.layout.act_frg__015_in_course_summary, container, false);
        this.rootView = view;
        LinearLayout scrollAreaLayout = (LinearLayout) view.findViewById(R.id.courseSummaryScrollAreaLayout);
        RelativeLayout summaryAreaLayout = (RelativeLayout) this.rootView.findViewById(R.id.courseSummaryAreaLayout);
        this.courseImage = (CroppableImageView) this.rootView.findViewById(R.id.courseImage);
        TextView conditionsTitleText = (TextView) this.rootView.findViewById(R.id.courseConditionsTitleText);
        TextView conditionsText = (TextView) this.rootView.findViewById(R.id.courseConditionsText);
        this.courseDescriptionTitleText = (TextView) this.rootView.findViewById(R.id.courseDescriptionTitleText);
        this.courseDescriptionText = (TextView) this.rootView.findViewById(R.id.courseDescriptionText);
        this.chapterLoadingProgress = (RelativeLayout) this.rootView.findViewById(R.id.chapterLoadingProgress);
        this.chaptersLayout = (LinearLayout) this.rootView.findViewById(R.id.courseSummaryChaptersLayout);
        // Uses this.activity, which initFragment set during onAttach, before onCreateView runs.
        ThemeColors colors = new ThemeColors(this.activity.getApplicationContext());
        this.rootView.setBackgroundColor(colors.backgroundColor());
        return this.rootView;
    }

    /**
     * Finds one study card's views by id in the given view. The divider view is looked up but not
     * kept.
     */
    public static class StudyCardHolder {
        public View background;
        public CroppableImageView image;
        public ImageView typeImage;
        public ImageView statusImage;
        public TextView titleText;
        public TextView descriptionText;
        public View overlayView;

        public StudyCardHolder(View view) {
            this.background = view.findViewById(R.id.studyCardBackground);
            view.findViewById(R.id.studyCardItemDividerView);
            this.image = (CroppableImageView) view.findViewById(R.id.studyCardImage);
            this.typeImage = (ImageView) view.findViewById(R.id.studyCardTypeImage);
            this.statusImage = (ImageView) view.findViewById(R.id.studyCardStatusImage);
            this.titleText = (TextView) view.findViewById(R.id.studyCardTitleText);
            this.descriptionText = (TextView) view.findViewById(R.id.studyCardDescriptionText);
            this.overlayView = view.findViewById(R.id.studyCardOverlayView);
        }
    }

    /**
     * Holds a section title row. studyCards starts empty for each new row.
     */
    public static class SectionTitleHolder {
        public TextView titleText;
        public ArrayList<StudyCardHolder> studyCards;

        public SectionTitleHolder(View view) {
            this.titleText = (TextView) view.findViewById(R.id.sectionTitleText);
            this.studyCards = new ArrayList<>();
        }
    }

    /**
     * Holds a chapter card's views. expanded starts false, and sectionTitles collects only those
     * sections that had cards.
     */
    public static class ChapterCardHolder {
        public boolean expanded = false;
        public LinearLayout cardLayout;
        public RelativeLayout titleLayout;
        public CroppableImageView image;
        public ImageView informationImage;
        public TextView name;
        public TriangleParts openTriangle;
        public View overlayView;
        public ArrayList<SectionTitleHolder> sectionTitles;

        public ChapterCardHolder(View view) {
            this.cardLayout = (LinearLayout) view.findViewById(R.id.chapterCardLayout);
            this.titleLayout = (RelativeLayout) view.findViewById(R.id.chapterTitleLayout);
            this.image = (CroppableImageView) view.findViewById(R.id.chapterImage);
            this.informationImage = (ImageView) view.findViewById(R.id.chapterInformationImage);
            this.name = (TextView) view.findViewById(R.id.chapterName);
            this.openTriangle = (TriangleParts) view.findViewById(R.id.openTriangle);
            this.overlayView = view.findViewById(R.id.chapterCardOverlayView);
            this.sectionTitles = new ArrayList<>();
        }
    }
}
