/*
 * Shows a test set's intro screen. It reads course, section, card and a summary flag from the
 * saved instance state or, on a first start, from the application's hand-off Bundle, then fills
 * its rows from section.testSet and the card. Rows whose value is zero or null are hidden together
 * with their titles. The start button gets a click listener only when canAnswer holds; otherwise
 * it is disabled and greyed. onSaveInstanceState writes back the four keys onCreate reads, and
 * finish logs a back event before closing with a flip animation.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.home.OpenTestCompleteClickListener;
import app.home.StartTestClickListener;
import app.home.TestSetIntroHeaderListener;
import app.courses.model.Card;
import app.courses.model.Section;
import app.courses.model.TestSet;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.theme.ThemeColors;
import app.study.nav.view.ViewUtils;

import obrirex.castalia.com.obrirex.customparts.ScFooter;
import obrirex.castalia.com.obrirex.customparts.ScHeader;
import obrirex.castalia.com.obrirex.customparts.testset.TestSetBar;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class TestSetIntroActivity extends Activity {

	public int courseId;

	public TextView limitTimeTitle;
	public TextView maxAnswerTitle;
	public TextView clearLineTitle;
	public TextView scoringTypeText;

	public TestSet testSetInfo;

	public Card studyCard;
	public Section section;

	public ScHeader header;
	public ScFooter footer;

	public TextView descriptionText;
	public TextView maxAnswerText;
	public TextView limitTimeText;
	public TextView questionNumText;
	public TextView clearLineText;
	public TextView answerStatusText;
	public TextView startTestSetText;

	public TestSetBar testSetBar;
	public boolean isFromCourseSummary;
	public View rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act__test_set_intro_layout);

		G3Application app = (G3Application) getApplication();
		final Bundle savedState;

		// A recreated screen uses its own saved state; the application's slot is cleared below
		// either way.
		if (savedInstanceState != null)
			savedState = savedInstanceState;
		else {

			savedState = app.getSavedState();
		}

		courseId = savedState.getInt("course_id", -1);

		section = (Section) savedState.getSerializable("section");
		// section must be present in whichever Bundle was used, since testSet is read from it
		// straight away.
		testSetInfo = section.testSet;

		studyCard = (Card) savedState.getSerializable("studycard");
		isFromCourseSummary = savedState.getBoolean("is_from_course_summary", false);

		app.clearSavedState();

		TextView descriptionTitle = (TextView) findViewById(R.id.testSetIntroDescriptionTitle);
		maxAnswerTitle = (TextView) findViewById(R.id.testSetIntroMaxAnswerTitle);
		TextView scoringTypeTitle = (TextView) findViewById(R.id.testSetIntroScoringTypeTitle);
		limitTimeTitle = (TextView) findViewById(R.id.testSetIntroLimitTimeTitle);
		TextView questionNumTitle = (TextView) findViewById(R.id.testSetIntroQuestionNumTitle);
		clearLineTitle = (TextView) findViewById(R.id.testSetIntroClearLineTitle);
		TextView answerStatusTitle = (TextView) findViewById(R.id.testSetIntroAnswerStatusTitle);
		descriptionText = (TextView) findViewById(R.id.testSetIntroDescriptionText);
		maxAnswerText = (TextView) findViewById(R.id.testSetIntroMaxAnswerText);
		scoringTypeText = (TextView) findViewById(R.id.testSetIntroScoringTypeText);
		limitTimeText = (TextView) findViewById(R.id.testSetIntroLimitTimeText);
		questionNumText = (TextView) findViewById(R.id.testSetIntroQuestionNumText);
		clearLineText = (TextView) findViewById(R.id.testSetIntroClearLineText);
		answerStatusText = (TextView) findViewById(R.id.testSetIntroAnswerStatusText);
		testSetBar = (TestSetBar) findViewById(R.id.scTestSetLayout);
		startTestSetText = (TextView) findViewById(R.id.startTestSetText);

		header = (ScHeader) findViewById(R.id.scHeader);
		footer = (ScFooter) findViewById(R.id.scFooter);
		rootLayout = findViewById(R.id.scCardRootLayout);

		header.hideProgressBar();
		header.hideProgressText();
		header.hideStarImage();
		header.setOnClickHeaderItemListener(new TestSetIntroHeaderListener(this));
		header.setOverflowMenuOnClickListener(courseId);

		footer.makeContactInvisible();

		descriptionText.setText(testSetInfo.testDesc);

		// A value of 0 or less hides both title and value; 3, for example, is formatted into the
		// and_times string.
		if (testSetInfo.getMaxAnswer() > 0) {
			String times = getString(R.string.and_times, testSetInfo.getMaxAnswer());
			maxAnswerText.setText(times);
		} else {
			maxAnswerText.setVisibility(View.GONE);
			maxAnswerTitle.setVisibility(View.GONE);
		}

		// A scoring type other than 0 or 1 leaves the text as the layout defines it.
		switch (testSetInfo.scoringType) {

		case 0:
			scoringTypeText.setText(getString(R.string.collectivery));
			break;

		case 1:
			scoringTypeText.setText(getString(R.string.individually));
			break;
		}

		// Same rule as the attempt limit: 0 or less hides the row, and any other value is
		// formatted into minuteText.
		if (testSetInfo.limitTime > 0) {
			String minute = getString(R.string.minuteText, testSetInfo.limitTime);
			limitTimeText.setText(minute);
		} else {
			limitTimeText.setVisibility(View.GONE);
			limitTimeTitle.setVisibility(View.GONE);
		}

		// The question count comes from the card's countInSection, not from the test set.
		String question = getString(R.string.questionText, studyCard.countInSection);
		questionNumText.setText(question);

		// A null clear line hides the row; any other value is shown as given.
		if (testSetInfo.getClearLine() == null) {
			clearLineTitle.setVisibility(View.GONE);
			clearLineText.setVisibility(View.GONE);
		} else {
			clearLineText.setText(testSetInfo.getClearLine());
		}

		answerStatusText.setText(testSetInfo.answerStatus);

		if (testSetInfo.canAnswer) {
			startTestSetText.setOnClickListener(new StartTestClickListener(this));
		} else {
			// In this branch no listener is attached, so the disabled button does nothing.
			startTestSetText.setEnabled(false);

			startTestSetText.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.gray2));
			startTestSetText.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
					R.color.gray3));
		}

		ThemeColors colors = new ThemeColors(getApplicationContext());
		rootLayout.setBackgroundColor(colors.backgroundColor());

		// The theme-tinted drawable is set as the button background after the colour changes
		// above.
		final Drawable selectedButton = colors.tintDrawable(R.drawable.sc_footer_background_base);
		ViewUtils.setViewBackground(startTestSetText, selectedButton);

		// The test set's answerCount goes to the bar along with the listener that opens the
		// completion view.
		int accuracy = section.testSet.answerCount;
		testSetBar.setUp(accuracy, new OpenTestCompleteClickListener(this));
	}

	@Override
	public void onBackPressed() {

		// Back only finishes; the logging and animation live in the overridden finish.
		finish();
	}

	/**
	 * is_from_course_summary is saved with its current value, so a recreated screen keeps that flag.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putInt("course_id", courseId);
		outState.putSerializable("section", section);
		outState.putSerializable("studycard", studyCard);
		outState.putBoolean("is_from_course_summary", isFromCourseSummary);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		// LOGGING CODE
		EventLogger.INSTANCE.logEvent(this.getApplicationContext(),
				ScreenName.TESTSET_INTRO.code, UserAction.BACK.code,
				ScreenName.OUTSIDE.code, section.id);

		// Every close goes through here, back press included, so a BACK event with the section id
		// is logged each time; the animation is set after super.finish.
		super.finish();
		super.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
	}
}
