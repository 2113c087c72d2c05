/*
 * A fill-in-the-blank quiz view that adds one numbered input row for each correct answer in the
 * module and copies typed text into quizData.options as it changes. A shared text watcher tells
 * the listener when the first text appears and when every blank is empty again. checkAnswers
 * grades each blank case-insensitively against its "//"-separated alternatives and stores the
 * typed text. lockAnswers and toggleAnswers rely on those results, so setQuizData, then
 * checkAnswers, then lockAnswers is the order the code needs. count reports the measured height
 * plus the bottom margin.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.common.RequestCodes;
import app.courses.model.Card;
import app.courses.model.Module;
import app.module.lazy.Countable;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Fill-in-the-blank quiz with one EditText per answer in quizData.mWordsCorrect. Each answer may
 * list alternatives separated by "//".
 */
public class ScInputFillBlankLayout extends LinearLayout implements Countable<ScInputFillBlankLayout.StateChangeListener>	{

	/**
	 * mWordsCorrect sets the number of blanks; options, when present, receives each blank's text
	 * at the same index.
	 */
	public Module quizData;
	public BlankItemHolder[] blankItems;
	/**
	 * Ensures onAllFilled fires once per change from all-empty to having some text; it is reset
	 * when every blank is cleared.
	 */
	public boolean filledNotified = false;
	public StateChangeListener stateListener;
	public boolean showingAnswers = false;
	/**
	 * A snapshot taken by checkAnswers. toggleAnswers writes it back when it switches away from
	 * showing the answers.
	 */
	public String[] typedAnswers;
	public String[][] correctAnswers;
	public boolean allCorrect = false;

	public ScInputFillBlankLayout(Context context) {
		this(context, null);
	}

	public ScInputFillBlankLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScInputFillBlankLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * A null module adds no rows and leaves the answer arrays as they were.
	 */
	public void setQuizData(Module data)	{
		quizData = data;

		if(quizData != null){
			blankItems = new BlankItemHolder[quizData.mWordsCorrect.length];
			for (int i = 0; i < quizData.mWordsCorrect.length; i++) {
				RelativeLayout input = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.cp_sc__input_fill_blank_item, null, false);
				// The holder reads blankItems.length, which is already allocated here. With 3
				// blanks, only the third row (number 3) gets the Done IME action.
				BlankItemHolder holder = new BlankItemHolder(input, i+1);
				
				//generate and set id
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
					holder.input.setId(View.generateViewId());
				else {
					// Compare-and-set loop on the shared counter: each caller claims a distinct
					// id, and the counter wraps back to 1 after 0x00FFFFFF.
					int result;
					int newValue;
					do {
						result = RequestCodes.nextRequestCode.get();
						newValue = result + 1;
						// ids wrap around before reaching the range used by aapt
						if (newValue > 0x00FFFFFF)
							newValue = 1;
					} while (!RequestCodes.nextRequestCode.compareAndSet(result, newValue));
					holder.input.setId(result);
				}
				// Focus moves down to id + 1, which reaches the next blank only if that blank's id
				// comes right after this one.
				holder.input.setNextFocusDownId(holder.input.getId() + 1);
				
				blankItems[i] = holder;
				
				addView(input);
			}
		}

		if (quizData == null)
			return;
		typedAnswers = new String[data.mWordsCorrect.length];
		for (int i = 0; i < typedAnswers.length; i++)
			typedAnswers[i] = "";

		//load correctAnswers; alternatives are separated by "//"
		correctAnswers = new String[quizData.mWordsCorrect.length][];
		for (int i = 0; i < correctAnswers.length; i++) {
			String src = quizData.mWordsCorrect[i];
			int count = 0;
			// Counts the separators plus one. For "a////b", the searches find "//" at 1, then at
			// 3, then none, giving 3 alternatives: "a", "" and "b". An empty source gives one
			// empty alternative.
			for(int j=0; ;j+=2){
				count++;
				j = src.indexOf("//", j);
				if(j<0)
					break;
			}

			correctAnswers[i] = new String[count];

			int oldIndex = 0;
			int index = indexOfSeparator(src, oldIndex);
			// Each slice runs from just after the previous separator to the next one, or to the
			// end of the string.
			for (int j = 0; j < correctAnswers[i].length; j++) {
				correctAnswers[i][j] = src.substring(oldIndex, index);
				oldIndex = index + 2;
				index = indexOfSeparator(src, oldIndex);
			}
		}
	}

	public final int indexOfSeparator(String src, int index){
		int nextIndex = src.indexOf("//", index);
		// Returning the length when no separator is found lets the last alternative extend to the
		// end of the string.
		return nextIndex<0? src.length(): nextIndex;
	}

	/**
	 * Relies on the correct flags set by checkAnswers. Wrong answers get the wrong-answer color
	 * and a strike-through.
	 */
	public void lockAnswers()	{
		for (int i = 0; i < blankItems.length; i++) {
			EditText input = blankItems[i].input;
			input.setEnabled(false);
			if(blankItems[i].correct)
				input.setTextColor(ContextCompat.getColor(getContext(), R.color.scQuizRightColor));
			else{
				input.setTextColor(ContextCompat.getColor(getContext(), R.color.scQuizWrongColor));
				input.setTextColor(ContextCompat.getColor(getContext(), R.color.scQuizWrongColor));
				input.getPaint().setAntiAlias(true);
				input.getPaint().setFlags(input.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );

			}

			// The watcher is removed so that later setText calls in toggleAnswers do not fire
			// state notifications or overwrite quizData.options.
			blankItems[i].input.removeTextChangedListener(blankItems[i].watcher);
			blankItems[i].watcher = null;
		}
	}

	/**
	 * Matching ignores case but does not trim. For "Colour//Color", typing "color" matches, but
	 * "color " does not. A blank left empty matches only an empty alternative.
	 */
	public boolean checkAnswers(){
		allCorrect = true;
		for (int i = 0; i < blankItems.length; i++) {
			typedAnswers[i] = blankItems[i].input.getText().toString();
			String[] answers = correctAnswers[i];
			String typed = typedAnswers[i];
			boolean matched = false;
			for (int j = 0; j < answers.length; j++) {
				if (answers[j].equalsIgnoreCase(typed)) {
					matched = true;
				}
			}
			if(matched)
				blankItems[i].correct = true;
			else{
				blankItems[i].correct = false;
				allCorrect = false;
			}
		}
		return allCorrect;
	}

	public boolean isShowingAnswers(){
		return showingAnswers;
	}

	/**
	 * Showing the answers writes the raw source string, separators included, for example
	 * "Colour//Color", and removes the strike-through from wrong blanks. Switching back restores
	 * typedAnswers and sets the strike-through again.
	 */
	public void toggleAnswers(){
		if(showingAnswers){
			for (int i = 0; i < blankItems.length; i++) {
				TextView input = blankItems[i].input;
				input.setText(typedAnswers[i]);

				if(!blankItems[i].correct){
					input.setTextColor(ContextCompat.getColor(getContext(), R.color.scQuizWrongColor));

					input.getPaint().setAntiAlias(true);
					input.getPaint().setFlags(input.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
				}

			}
		} else{
			for (int i = 0; i < blankItems.length; i++) {
				TextView input = blankItems[i].input;
				input.setText(quizData.mWordsCorrect[i]);

				input.setTextColor(ContextCompat.getColor(getContext(), R.color.scQuizRightColor));

				if(!blankItems[i].correct){
					input.getPaint().setFlags(input.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				}
			}
		}

		showingAnswers = !showingAnswers;
	}

	/**
	 * Reads whatever is on screen now, so while toggleAnswers shows the correct answers it returns
	 * those instead of the typed text.
	 */
	public String[] getPlayersAnswer() {
		String[] answer = new String[blankItems.length];
		for (int i = 0; i < answer.length; i++) {
			answer[i] = blankItems[i].input.getText().toString();
		}
		return answer;
	}

	public interface StateChangeListener	{
		void onAnswersCleared();

		void onAllFilled();
	}

	public abstract class AnswerTextWatcher implements TextWatcher{

		public boolean enabled = true;

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if(!enabled)
				return;
			// TextWatcher calls onTextChanged before afterTextChanged, so the hasText flag for the
			// edited blank is already up to date when this check runs.
			boolean allEmpty = true;
			for (int i = 0; i < blankItems.length; i++) {
				if(blankItems[i].hasText){
					allEmpty = false;
					break;
				}
			}

			// notify once when the first text appears, and again when all inputs are cleared
			if(allEmpty){
				// For example, with text in blanks 1 and 2, clearing blank 1 sends nothing;
				// clearing blank 2 as well sends onAnswersCleared and allows onAllFilled to fire
				// again.
				filledNotified = false;
				if(stateListener!=null)
					stateListener.onAnswersCleared();
			}
			else{
				if(!filledNotified){
					filledNotified = true;
					if(stateListener!=null)
						stateListener.onAllFilled();
				}
			}
		}
	}
	
	public class BlankItemHolder	{
		
		public BlankItemHolder(final View view, int number)	{
			index = number-1;
			if (view!=null){
				numberLabel = (TextView) ((ViewGroup)view).getChildAt(0);
				input = (EditText) ((ViewGroup)view).getChildAt(1);
				numberLabel.setText(getResources().getString(R.string.scQuizFillBlankInputNumberTitle,number));
				
				watcher = new AnswerTextWatcher(){
					
					@Override
					public void onTextChanged (CharSequence s, int start, int before, int count) {
						// The text is stored at this blank's index only when options exists, so
						// options needs at least as many entries as there are blanks.
						BlankItemHolder.this.hasText = s!=null && s.length()>0;
						if (s!=null && getLayout().quizData.options!=null)
							getLayout().quizData.options[BlankItemHolder.this.index] = s.toString();
					}
				};
				input.addTextChangedListener(watcher);
				
				if (number>=getLayout().blankItems.length)
					input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
		}
		
		final ScInputFillBlankLayout getLayout()	{ return ScInputFillBlankLayout.this; }
		
		public AnswerTextWatcher watcher;
		public int index; 
		public TextView numberLabel;
		public EditText input;
		public boolean correct;
		public boolean hasText;
	}

	@Override
	public int count() {
		// The cast works only when the parent supplies LinearLayout.LayoutParams. Before
		// measurement, the height part is 0.
		return getMeasuredHeight()+((LayoutParams)getLayoutParams()).bottomMargin;
	}

	@Override
	public void setOnStateChangeListener(StateChangeListener listener) {
		this.stateListener = listener;
	}

	/**
	 * Expects at least as many options as blanks. The watchers are attached, so each setText also
	 * updates quizData.options and may notify stateListener.
	 */
	public void setPastAnswer(Card card) {
		// A null option array leaves the blanks untouched.
		String[] pastAnswerOfInput = card.getOptions();
		if(pastAnswerOfInput != null)
			for (int i = 0; i < blankItems.length; i++) {
				blankItems[i].input.setText(pastAnswerOfInput[i]);
			}
	}
}
