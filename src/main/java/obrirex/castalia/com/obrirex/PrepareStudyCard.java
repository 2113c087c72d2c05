/*
 * Reads the hand-off Bundle that the application holds, loads the section's cards through a
 * CardsLoader, picks the card to open, then writes a new Bundle back to the application and starts
 * the matching study, test-set intro or completion screen before finishing itself. State moves
 * between screens only through the application's saved-state slot. It is read and cleared in
 * onCreate and set again just before each startActivityForResult. When the loaded list lacks the
 * chosen card, a second loader fetches that one card by id before the card screen opens. Load
 * failures end in an error dialog, a snackbar, or a return home on 401.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import app.api.loaders.BaseLoader;
import app.api.loaders.CardsLoader;
import app.config.error.ConnectionFailedException;
import app.ui.ErrorDialogFragment;
import app.courses.model.Card;
import app.courses.model.Module;
import app.courses.model.Section;
import app.parser.AppUtils;
import app.parser.CardParser;
import app.common.SoundPlayer;
import app.theme.ThemeColors;

import obrirex.castalia.com.obrirex.customparts.common.LoadingNow;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class PrepareStudyCard extends Activity implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * nextLoaderId is static, so it is shared by every instance and keeps counting across visits;
	 * each initLoader call takes the current value and increments it, so a later request does not
	 * reuse an id an earlier one used.
	 */
	public static int baseLoaderId = 530000;
	public static int nextLoaderId = baseLoaderId;

	/**
	 * These start at 0, but onCreate sets each one to -1 when its key is missing from the Bundle.
	 */
	public int courseId = 0;
	public int sectionId = 0;
	public int studyCardId = 0;

	public Section section;
	public Section nextSection;
	public Card studyCard;
	/**
	 * Passed through unchanged to the next screen's Bundle.
	 */
	public Object[] sections;

	public boolean isCardCommentary = false;
	public boolean isQuestionReview = false;
	public boolean isFromCourseSummary = false;
	public boolean isFromSectionComplete = false;
	public boolean isFromTimelineOnClickCardComment = false;

	public RelativeLayout loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle savedState;
		G3Application app = (G3Application) super.getApplication();

		loadingView = new LoadingNow(this);
		super.setContentView(loadingView);

		// State arrives only through the application, not through savedInstanceState. Without it
		// there is nothing to load, so the screen closes.
		if ((savedState = app.getSavedState()) != null) {
			courseId = savedState.getInt("course_id", -1);
			sectionId = savedState.getInt("section_id", -1);
			studyCardId = savedState.getInt("studycard_id", -1);

			isCardCommentary = savedState.getBoolean("is_card_commentary", false);
			isQuestionReview = savedState.getBoolean("is_question_review", false);
			isFromCourseSummary = savedState.getBoolean("is_from_course_summary", false);
			isFromSectionComplete = savedState.getBoolean("is_from_section_complete", false);
			isFromTimelineOnClickCardComment = savedState.getBoolean("is_from_timeline_on_click_card_comment", false);

			// A missing section object becomes a stub carrying only sectionId; a present one
			// overrides section_id, so the loader (which uses sectionId) and section always agree.
			section = (Section)savedState.getSerializable("section");
			if (section == null) {
				section = new Section();
				section.id = sectionId;
			} else {
				sectionId = section.id;
			}

			nextSection = (Section) savedState.getSerializable("next_section");

			// The id is the value compared as the card's identity throughout. A stub card
			// carries only that value.
			studyCard = (Card) savedState.getSerializable("studycard");
			if (studyCard == null) {
				studyCard = new Card();
				studyCard.id = studyCardId;
			} else {
				// An explicit studycard_id takes precedence over the card object's id; the card's
				// id is used only when the key was absent (-1).
				if (studyCardId == -1)
					studyCardId = studyCard.id;
			}

			sections = (Object[])savedState.getSerializable("sections");

			// Cleared right after reading, so no later screen picks up the same state by mistake.
			app.clearSavedState();

			ThemeColors colors = new ThemeColors(getApplicationContext());
			loadingView.setBackgroundColor(colors.backgroundColor());
		} else {
			finish();
			return;
		}

		// The next section has nothing to study, so go straight to the completion screen
		if (isFromSectionComplete &&
				(nextSection != null) &&
				!(nextSection.isTestSet || (nextSection.cards != null))) {

			startStudyCompleteActivity();
		} else
			getLoaderManager().initLoader(nextLoaderId++, null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// The -1 card id asks for the section's card list; the fallback loader further down passes
		// studyCardId instead and parses the reply as a single card.
		return new CardsLoader(this, sectionId, -1);
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {

		// getState returns the status code of the request, which the switch below branches on.
		BaseLoader l = (CardsLoader)loader;

		switch(l.getState()) {

			case 200:
			case 201: {

				// An empty or missing array yields an empty list, which goes to showErrorDialog.
				ArrayList<Card> cards = AppUtils.parseCardList(data.optJSONArray("cards"));

				if (cards.size() != 0) {

					// Becomes true only when the current card appears in the loaded list and that
					// entry has modules.
					boolean isAlreadyAnswered = false;

					Card card = studyCard;

					for (Card c : cards) {

						if (card.id == c.id) {

							isAlreadyAnswered = c.hasModules();
							break;
						}
					}

					// Otherwise move on to the next usable card of the section
					if (!isAlreadyAnswered &&
							!section.isTestSet) {

						// This runs before section.cards is replaced below, so the walk follows
						// the card order passed in from the previous screen. Test sets skip it and
						// keep the current card.
						studyCard = findNextCard(studyCard, section.cards, cards);

						if (studyCard == null) {

							startStudyCompleteActivity();
							return;
						}
					}

					// The array is parsed again, so section.cards is a separate list from cards.
					section.cards = AppUtils.parseCardList(data.optJSONArray("cards"));

					// In review mode a card without modules is swapped for the loaded entry with
					// the same id, and the user's answer, correctness and option ids are copied
					// onto it, so the review screen gets both full content and the earlier answer.
					if (isQuestionReview) {

						if (studyCard.modules == null) {

							for (Card c : section.cards) {

								if (c.id == studyCardId) {

									Module m = c.getBodyModule();
									m.options = studyCard.userAnswer;
									c.isCorrect = studyCard.isCorrect;
									c.optionIds = studyCard.optionIds;

									studyCard = c;
								}
							}
						}

						startStudyCardActivity();
					} else {

						// isNext ends false when no loaded entry matches studyCardId; in that case
						// the card is fetched on its own before the card screen opens.
						boolean isNext = false;

						for (Card c : section.cards) {
							if (studyCard == null) {
								isNext = true;
								studyCard = c;
								continue;
							}

							if (c.id == studyCardId) {
								c.isCorrect = studyCard.isCorrect;
								studyCard = c;
								isNext = true;
								break;
							}
						}

						if (!isNext) {
							// A second loader with its own callbacks; forceLoad starts it at once.
							// On success studyCard is replaced by the single parsed card.
							getLoaderManager().initLoader(nextLoaderId++, null,
									new LoaderManager.LoaderCallbacks() {

										@Override
										public Loader onCreateLoader(int id, Bundle args) {
											return new CardsLoader(PrepareStudyCard.this, sectionId, studyCardId);
										}

										@Override
										public void onLoadFinished(Loader loader,
												Object data) {

											JSONObject jsonObj = (JSONObject) data;

											BaseLoader l = (CardsLoader) loader;

											switch (l.getState()) {

											case 200:
											case 201:

												studyCard = CardParser.parseCard(jsonObj);
												// The one-off loader is destroyed before leaving, so
												// it does not linger in the LoaderManager.
												getLoaderManager().destroyLoader(loader.getId());
												startStudyCardActivity();
												break;
											case 401:
												// A return home with the message happens only when
												// no pending URL is set; the screen finishes in both
												// cases.
												if (!((G3Application) getApplication()).isPendingUrlSet()) {
													String message = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
													AppUtils.restartHome(PrepareStudyCard.this, message);
												}

												finish();
												break;

											case 503:
												AppUtils.showMaintenanceSnackbar(loadingView).show();
												finish();
												break;

											default: {
												try {
													// Throwing and catching at once only builds the
													// exception, whose message text for this status code
													// is then shown in the snackbar.
													throw new ConnectionFailedException(getApplicationContext(), l.getState());
												} catch (ConnectionFailedException e) {
													AppUtils.makeThemedSnackbar(loadingView, e.message).show();
													finish();
												}
												break;
											}
											}
										}

										@Override
										public void onLoaderReset(Loader loader) {
										}
									}).forceLoad();
						} else
							startStudyCardActivity();
					}
				} else {
					showErrorDialog();
				}
				break;
			}

			case 401: {
				if (!((G3Application) super.getApplication()).isPendingUrlSet())
					AppUtils.restartHome(this, getString(R.string.err_thisAccountIsCurrentlyNotAvailable));

				finish();
				break;
			}

			// A 503 on the list load shows the dialog, whereas a 503 on the single-card fetch
			// shows the maintenance snackbar.
			case 503: {
				showErrorDialog();
				break;
			}

			default: {
				try {
					// Here the exception's message is not used; any unlisted status leads to the
					// same dialog.
					throw new ConnectionFailedException(getApplicationContext(), l.getState());
				} catch (ConnectionFailedException e) {
					showErrorDialog();
				}
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}

	public final void showErrorDialog() {

		// Dismissing the dialog finishes this screen with the flip animation.
		final ErrorDialogFragment dialogFragment = ErrorDialogFragment.Companion.newInstance("");
		dialogFragment.setOnDismissListener(new Function1() {

			@Override
			public Object invoke(Object object) {

				finish();
				overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
				return null;
			}
		});

		// Posting to a Handler defers show until the current loader callback has returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				dialogFragment.show(getFragmentManager(), "ErrorDialog");
			}
		});
	}

	// Finds the card after the given one in the stack that is also usable in the loaded list
	public final Card findNextCard(Card card, ArrayList<Card> stack, ArrayList<Card> cards) {

		// position is the last stack index whose id matches; with no match it stays 0 and the
		// search starts at index 1. Example: stack ids [5,7,9], loaded 7 without modules and 9
		// with; from 5, position 0, candidate 7 fails, so it recurses from 7 (position 1), and
		// candidate 9 passes. With 9 at the last index, or an empty stack, it returns null.
		int position = 0;
		int stackSize = stack.size();

		for (int i = 0; i < stackSize; i++) {

			if (card.id == stack.get(i).id)
				position = i;
		}

		if (position < stackSize - 1) {
			card = stack.get(position + 1);

			for (Card c : cards) {
				if (card.id == c.id) {
					if (c.hasModules()) {
						// Side effect: studyCardId follows the new card so the later id lookups in
						// onLoadFinished match it. The returned card is the loaded copy, not the
						// stack entry.
						studyCardId = card.id;
						return c;
					}
				}
			}

			return findNextCard(stack.get(position + 1), stack, cards);
		} else
			return null;
	}

	/**
	 * Hands on only course id, section id, sections and the summary flag, then opens the
	 * completion screen and finishes.
	 */
	public void startStudyCompleteActivity() {

		Bundle nextState = new Bundle();

		nextState.putInt("course_id", courseId);
		nextState.putInt("section_id", section.id);
		nextState.putSerializable("sections", sections);
		nextState.putBoolean("is_from_course_summary", isFromCourseSummary);

		((G3Application) super.getApplication()).setSavedState(nextState);

		Intent intent = new Intent(getApplicationContext(), _033_StudyCompleteNeo.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

		finish();
	}

	/**
	 * The Bundle is stored before the target screen is chosen. Test sets open the intro; otherwise
	 * the type of the last module picks the screen. For example "53" opens _029_ScReorderNeo, and
	 * an unlisted type such as "59" falls to the default. modules must be non-null and non-empty
	 * here.
	 */
	public void startStudyCardActivity() {

		SoundPlayer.getInstance().playSound(R.raw.swish_08);

		Class<?> clazz;
		Context applicationContext = getApplicationContext();

		Bundle nextState = new Bundle();

		nextState.putInt("course_id", courseId);
		nextState.putSerializable("studycard", studyCard);
		nextState.putSerializable("section", section);
		nextState.putSerializable("sections", sections);
		nextState.putBoolean("is_card_commentary", isCardCommentary);
		nextState.putBoolean("is_question_review", isQuestionReview);
		nextState.putBoolean("is_from_course_summary", isFromCourseSummary);
		nextState.putBoolean("is_from_timeline_on_click_card_comment",
				isFromTimelineOnClickCardComment);

		((G3Application) super.getApplication()).setSavedState(nextState);

		if (section.isTestSet) {
			clazz = TestSetIntroActivity.class;
		} else {
			String templateType = studyCard.modules[studyCard.modules.length - 1].type;
			switch(templateType) {
				case "54":
					clazz = _026_FillBlankChoice.class;
					break;
				case "55":
					clazz = _025_ScFillBlankNeo.class;
					break;
				case "50":
				case "51":
				case "52":
				case "60":
					clazz = _028_ScChoiceNeo.class;
					break;
				case "53":
					clazz = _029_ScReorderNeo.class;
					break;
				case "61":
				case "70":
					clazz = _031_ScReportNeo.class;
					break;
				default:
					// Any other template type opens the generic study card screen
					clazz = StudyCardActivityNeo.class;
					break;
			}
		}

		final Intent intent = new Intent(applicationContext, clazz);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

		finish();
	}
}
