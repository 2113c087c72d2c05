/*
 * Shows one course in a ViewPager under a G3TabActionBar: a summary page and, when the
 * is_allow_ranking preference is true, a ranking page. onCreate reads course_id from the intent,
 * reuses fragments the FragmentManager restored (found by the tags onSaveInstanceState saved) or
 * builds new ones, then hands them to a TabPagerAdapter. Back presses, the arrow in the bar and
 * SpareEventTwo bus events log analytics chosen by the current page index. The activity is on
 * AppBus only between onStart and onStop, so bus events arrive only while it is started.
 */
package obrirex.castalia.com.obrirex;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.home.ChapterPageChangeListener;
import app.home.CourseSummaryFragment;
import app.home.InCourseRankingFragment;
import app.common.PrefKey;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenEvents;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.event.AppBus;
import app.event.SpareEventTwo;
import app.parser.AppUtils;

import androidx.appcompat.app.AppCompatActivity;

import obrirex.castalia.com.obrirex.customparts.G3TabActionBar;

import com.squareup.otto.Subscribe;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class _015_InCourse extends AppCompatActivity {
	public ViewPager viewPager;
	public CourseSummaryFragment summaryFragment;
	public InCourseRankingFragment rankingFragment;
	public G3TabActionBar tabActionBar;
	/**
	 * Set from the launching intent in onCreate; -1 when the extra is absent, and used in the
	 * chapter-list and overflow log events.
	 */
	public int courseId;

    /**
     * Both this and showBar attach their snackbar to the same root view,
     * g3CustomActionBarActivityLayout.
     */
    public void showMessage(String message){
        AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.g3CustomActionBarActivityLayout), message).show();
    }

	 @Override
	 public void finish() {
		  super.finish();
		  // Runs after super.finish() so the exit slides out to the right; the arrow in the action
		  // bar also goes through here.
		  overridePendingTransition(R.anim.stay_out, R.anim.slide_out_right);
	 }

    public void showBar(){
        AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.g3CustomActionBarActivityLayout)).show();
    }
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
	 }

	 @Override
	 public void onBackPressed() {
		  // Page 0 is always the summary and page 1 the ranking, the order set by the fragments
		  // array below; with ranking disabled only page 0 exists, and any other index logs
		  // nothing before going back.
		  switch (viewPager.getCurrentItem()) {
		  case 0: // at CourseSummary
			   ScreenEvents.logChapterListBack(getApplicationContext(), courseId);
			   break;
		  case 1: // at Ranking
			   EventLogger.INSTANCE.logEvent(
						 this.getApplicationContext(),
						 ScreenName.RANKING.code,
						 UserAction.BACK.code,
						 ScreenName.ANY.code);
			   break;
		  }
		  super.onBackPressed();

	 }

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.act__015_in_course);
		  Intent intent = getIntent();
		  courseId = intent.getIntExtra("course_id", -1);
		  viewPager = (ViewPager) findViewById(R.id.inCourseContentArea);
		  // The action bar is a framework fragment declared in the layout, so it can only be
		  // looked up after setContentView.
		  tabActionBar = (G3TabActionBar) getFragmentManager().findFragmentById(R.id.g3ActionBar);
		  tabActionBar.setTitle(getIntent().getStringExtra("courseName"));
		  // The arrow logs the same chapter-list back event as a back press on page 0, then closes
		  // through the overridden finish().
		  tabActionBar.setLeftArrowListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				    // タブの左の ＜ 本クラスの終了操作
					ScreenEvents.logChapterListBack(getApplicationContext(), courseId);

				    finish();
			   }
		  });

		  tabActionBar.hideSearchIcon();

		  // After recreation the FragmentManager has already brought back the old fragments;
		  // looking them up by the saved tag keeps those instances instead of creating fresh ones
		  // beside them.
		  if (savedInstanceState != null) {
			   String tag = savedInstanceState.getString("_015_InCourseSummary");
			   if (tag != null) {
					summaryFragment = (CourseSummaryFragment) getFragmentManager().findFragmentByTag(tag);
			   }
			   // Reached when no tag was saved or the lookup found nothing; the new fragment gets
			   // the same pageIndex and course_id arguments as on a first start.
			   if (summaryFragment == null) {
					CourseSummaryFragment fragment = new CourseSummaryFragment();
					Bundle args = new Bundle();
					args.putInt("pageIndex", 0);
					args.putInt("course_id", courseId);
					fragment.setArguments(args);
					summaryFragment = fragment;
			   }
		  } else {
			   int cid = intent.getIntExtra("course_id", -1);
			   CourseSummaryFragment fragment = new CourseSummaryFragment();
			   Bundle args = new Bundle();
			   args.putInt("pageIndex", 0);
			   args.putInt("course_id", cid);
			   fragment.setArguments(args);
			   summaryFragment = fragment;
		  }

        // The key is the enum constant's name; when it was never written the default true shows
        // both tabs.
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PrefKey.is_allow_ranking.name(), true)){

        tabActionBar.setTabTitles(getString(R.string.summary), getString(R.string.ranking));

		  if (savedInstanceState != null) {
			   String tag = savedInstanceState.getString("_015_InCourseRanking");
			   if (tag != null) {
					rankingFragment = (InCourseRankingFragment) getFragmentManager().findFragmentByTag(tag);
			   }
			   // Same fallback as for the summary, keyed by _015_InCourseRanking.
			   if (rankingFragment == null) {
					int cid = intent.getIntExtra("course_id", -1);
					InCourseRankingFragment fragment = new InCourseRankingFragment();
					Bundle args = new Bundle();
					args.putInt("course_id", cid);
					args.putInt("pageIndex", 1);
					fragment.setArguments(args);
					rankingFragment = fragment;
			   }
		  } else {
			   int cid = intent.getIntExtra("course_id", -1);
			   InCourseRankingFragment fragment = new InCourseRankingFragment();
			   Bundle args = new Bundle();
			   args.putInt("course_id", cid);
			   args.putInt("pageIndex", 1);
			   fragment.setArguments(args);
			   rankingFragment = fragment;
		  }


		  FragmentManager fragmentManager = getFragmentManager();
		  G3TabActionBar.TabPagerAdapter tabAdapter = new G3TabActionBar.TabPagerAdapter(fragmentManager);
		  // Array order is the tab order, matching pageIndex 0 and 1 in the fragment arguments and
		  // the cases in onBackPressed and subscribeOnClickOverflow.
		  Fragment[] fragments = new Fragment[] { summaryFragment, rankingFragment };
		  tabAdapter.fragments = fragments;
		  tabActionBar.setupWithPager(viewPager, tabAdapter);
		  // The page change listener is only attached in two-tab mode.
		  viewPager.addOnPageChangeListener(new ChapterPageChangeListener(this));

        }else{
            // With ranking disabled rankingFragment stays null, which onNewIntent and
            // onSaveInstanceState check for.
            tabActionBar.setSingleTabTitle(getString(R.string.summary));
            FragmentManager fragmentManager = getFragmentManager();
            G3TabActionBar.TabPagerAdapter tabAdapter = new G3TabActionBar.TabPagerAdapter(fragmentManager);
            Fragment[] fragments = new Fragment[]{summaryFragment};
            tabAdapter.fragments = fragments;
            tabActionBar.setupWithPager(viewPager, tabAdapter);
        }

	 }

	 @Override
	 public void onNewIntent(Intent intent) {
		  super.onNewIntent(intent);
		  this.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out);
		  // A reused activity passes the new intent on to each fragment that exists;
		  // rankingFragment is null when ranking is disabled.
		  if (summaryFragment != null) {
			   summaryFragment.reloadCourse(intent);
		  }
		  if (rankingFragment != null) {
			   rankingFragment.loadCourseFromIntent(intent);
		  }

	 }

	 @Override
	 public void onRestart() {
		  // summaryFragment is assigned on every path of onCreate, so it is set here.
		  summaryFragment.refresh();
		  super.onRestart();
	 }

	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		  // The tags saved here are the keys onCreate reads back after recreation.
		  if (summaryFragment != null) {
			   outState.putString("_015_InCourseSummary", summaryFragment.getTag());
		  }
		  if (rankingFragment != null) {
			   outState.putString("_015_InCourseRanking", rankingFragment.getTag());
		  }
		  super.onSaveInstanceState(outState);
	 }

	 @Override
	 public void onStart() {
		  super.onStart();
		  AppBus.bus.register(this);
	 }

	 @Override
	 public void onStop() {
		  // Unregisters before super.onStop(), pairing with the register in onStart.
		  AppBus.bus.unregister(this);
		  super.onStop();
	 }

	 @Subscribe
	 public void subscribeOnClickOverflow(SpareEventTwo event) {
		  // Only the summary page adds courseId to the overflow event; the ranking page logs
		  // without it.
		  switch (viewPager.getCurrentItem()) {
		  case 0: // at CourseSummary
				EventLogger.INSTANCE.logEvent(
						 this.getApplicationContext(),
						 ScreenName.CHAPTER_LIST.code,
						 UserAction.GO_TO_OTHER_FUNCTIONS.code,
						 ScreenName.OTHER_FUNCTIONS.code,
						 courseId);
			   break;
		  case 1: // at Ranking
			   EventLogger.INSTANCE.logEvent(
						 this.getApplicationContext(),
						 ScreenName.RANKING.code,
						 UserAction.GO_TO_OTHER_FUNCTIONS.code,
						 ScreenName.OTHER_FUNCTIONS.code);
			   break;
		  }
	 }

}
