/*
 * Builds the answer options for a question inside a RadioGroup, as radio buttons for kind 0 or
 * check boxes for kind 1, with divider views between the options and at both ends. bindChoices
 * records the correct answer, as one id for radios or a map of ids for boxes, and must run before
 * the other methods, which read question, multipleChoice and those records. isAnswerCorrect grades
 * the current selection, and showAnswers and showCorrectAnswer mark or select the right options.
 * getChoices and setPastAnswer read and restore a selection by option id, and check box toggles
 * are reported to the StateListener.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.ChoiceGroupCheckListener;
import app.module.lazy.Countable;
import app.courses.model.Card;
import app.courses.model.Module;
import app.courses.model.Option;

import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ScChoiceGroup extends RadioGroup implements Countable<ScChoiceGroup.StateListener> {

    public Activity activity;
    public Module question;
    /**
     * Id of the correct radio option; if several options are correct the last one wins, and if
     * none is correct it keeps the default 0.
     */
    public int correctAnswerId;

    public StateListener stateListener;
    /**
     * Keys are the ids of the correct options; values start false, and isAnswerCorrect sets each
     * one to whether its box is checked.
     */
    public SimpleArrayMap<Integer, Boolean> correctMap;
    /**
     * Check boxes in option order, handed whole to the listener on every toggle.
     */
    public ArrayList<CheckBox> checkBoxes;
    /**
     * True only after check boxes are built; it is reset to false at the start of every
     * bindChoices.
     */
    public boolean multipleChoice;

    public interface StateListener {
        void onRadioSelected(int choiceId);

        void onCheckBoxesChanged(ArrayList<CheckBox> checkBoxes, boolean correct);
    }

    @Override
    public void setOnStateChangeListener(StateListener listener) {
        stateListener = listener;
    }


    public ScChoiceGroup(Context context) {
        this(context, null);
    }

    /**
     * Needs an Activity context, used to inflate the options; any other context throws.
     */
    public ScChoiceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!(context instanceof Activity)) {
            Log.e(ScChoiceGroup.class.getName(), "context は activity やないとあかんのやで");
            throw new IllegalArgumentException();

        } else {
            activity = (Activity) context;
        }

    }

    /**
     * Restores a saved answer by option id. For radios each check replaces the previous one, so
     * only the last id stays selected, and ids with no matching box are ignored.
     */
    public void setPastAnswer(Card card) {
        if (card.optionIds == null) {
            return;
        }
        for (int id : card.optionIds) {//下の処理でそれぞれチェックボックスかラジオボタンにチェックを入れてもらう
            if (!multipleChoice) {//ラジオボタン
                check(id);
            } else {//チェックボックス
                for (int i = 0; i < this.getChildCount(); i++) {
                    View view = this.getChildAt(i);
                    if (view instanceof CheckBox) {
                        CheckBox cbCheck = (CheckBox) view;
                        if (id == cbCheck.getId()) {
                            cbCheck.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each toggle reports the full box list and, as the second argument, the toggled box's new
     * checked state rather than a grading result.
     */
    private void settingCheckBox(CheckBox cbCheck) {
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StateListener listener = ScChoiceGroup.this.stateListener;
                if (listener != null) {
                    listener.onCheckBoxesChanged(ScChoiceGroup.this.checkBoxes, isChecked);
                }
            }

        });
    }

    /**
     * Adds views to any already present, so binding twice stacks both sets, and a kind other than
     * 0 or 1 adds only the first divider.
     */
    public void bindChoices(final Module question) {
        multipleChoice = false;
        this.question = question;
        final Option[] options = question.items;
        View optionView = createDivider();
        addView(optionView);
        switch (question.kind) {
            case 0:
                for (final Option option : options) {
                    final RadioButton button = (RadioButton) activity.getLayoutInflater().inflate(R.layout.cp__choices_radio_item, null);
                    final RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    button.setMinHeight(getResources().getDimensionPixelSize(R.dimen.scChoicesItemHeight));
                    int sideMargin = getResources().getDimensionPixelSize(R.dimen.scChoiceRadioButtonSideMargin);
                    button.setPadding(sideMargin, 0, sideMargin, 0);
                    button.setLayoutParams(param);

                    button.setText(option.getText());
                    // The option id becomes the view id, which check, getChoices and the
                    // correct-answer lookups all rely on.
                    button.setId(option.id);

                    if (option.isCorrect()) {
                        correctAnswerId = button.getId();
                    }
                    addView(button);
                    optionView = createDivider();
                    addView(optionView);
                }
                this.setOnCheckedChangeListener(new ChoiceGroupCheckListener(this));
                break;

            case 1:
                correctMap = new SimpleArrayMap<Integer, Boolean>();
                checkBoxes = new ArrayList<>();
                for (final Option option : options) {
                    final CheckBox checkBox = (CheckBox) activity.getLayoutInflater().inflate(R.layout.cp__choices_cb_item, null);
                    final RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    checkBox.setMinHeight(getResources().getDimensionPixelSize(R.dimen.scChoicesItemHeight));
                    int sideMargin = getResources().getDimensionPixelSize(R.dimen.scChoiceRadioButtonSideMargin);
                    checkBox.setPadding(sideMargin, 0, sideMargin, 0);
                    checkBox.setLayoutParams(param);

                    checkBox.setText(option.getText());
                    checkBox.setId(option.id);

                    if (option.isCorrect()) {
                        correctMap.put(checkBox.getId(), false);
                    }
                    checkBoxes.add(checkBox);
                    settingCheckBox(checkBox);
                    addView(checkBox);
                    optionView = createDivider();
                    addView(optionView);
                }
                multipleChoice = true;
                break;
        }
    }

    /**
     * 色付きのdividerを生成
     */
    public final View createDivider() {
        View view = new View(getContext());
        RadioGroup.LayoutParams layoutParam = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.g3BorderHeight));
        view.setLayoutParams(layoutParam);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray6));
        return view;
    }

    @SuppressWarnings("deprecation")
    public void showAnswers() {
        // Locks every option and marks it. The correct radio gets the correct icon and a gray
        // background, and a wrong chosen radio gets the incorrect icon. Every correct box is
        // marked correct whether checked or not, and the other boxes get an on or off incorrect
        // icon by their state.
        switch (question.kind) {
            case 0:
                int selectedId = getCheckedRadioButtonId();

                for (int i = 0; i < getChildCount(); i++) {
                    View v = getChildAt(i);
                    if (v instanceof RadioButton) {
                        RadioButton rb = (RadioButton) v;
                        rb.setClickable(false);
                        if (rb.getId() == correctAnswerId) {
                            rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_radio_correct, 0);
                            rb.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
                        } else if (rb.getId() == selectedId) {
                            rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_radio_incorrect, 0);
                        }
                    }
                }
                break;
            case 1:
                for (int i = 0; i < getChildCount(); i++) {
                    View v = getChildAt(i);
                    if (v instanceof CheckBox) {
                        CheckBox thisChild = (CheckBox) v;
                        thisChild.setClickable(false);
                        if (correctMap.containsKey(thisChild.getId())) {
                            thisChild.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_cb_correct, 0);
                            thisChild.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
                        } else if (thisChild.isChecked()) {
                            thisChild.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_cb_on_incorrect, 0);
                        } else {
                            thisChild.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_cb_off_incorrect, 0);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int count() {
        return getMeasuredHeight()
                + ((LinearLayout.LayoutParams) this.getLayoutParams()).bottomMargin;
    }

    /**
     * 選択肢が正解の選択肢かを返す
     * ラジオボタンのCardなら選択肢があっているかだけ
     *
     * @return true：正解
     */
    public boolean isAnswerCorrect() {
        boolean answer = false;
        // With radios and none picked, -1 never equals the stored id, so the answer is false.
        switch (question.kind) {
            case 0:
                answer = getCheckedRadioButtonId() == correctAnswerId;
                break;
            case 1:
                // Boxes pass only when every correct box is checked and no other box is: with
                // correct ids 3 and 5, checking 3 and 5 passes, 3 alone leaves 5 false, and 3, 5
                // and 7 fails on 7.
                boolean result = true;
                CheckBox correctCheckBox;
                for (int i = 0; i < getChildCount(); i++) {
                    View v = getChildAt(i);
                    if (v instanceof CheckBox) {
                        correctCheckBox = (CheckBox) v;
                        if (correctMap.containsKey(correctCheckBox.getId())) {
                            correctMap.put(correctCheckBox.getId(), correctCheckBox.isChecked());
                        } else if (correctCheckBox.isChecked()) {
                            result = false;
                        }
                    }
                }
                if (correctMap.containsValue(false)) {
                    result = false;
                }
                answer = result;
                break;
        }
        return answer;
    }

    /**
     * 正解をだす
     */
    public void showCorrectAnswer() {
        if (!multipleChoice) {
            // Checking the radio notifies the group's checked-change listener, just as a user pick
            // would.
            check(getCorrectAnswerId());
        } else {
            CheckBox correctCheckBox;
            for (int i = 0; i < this.getChildCount(); i++) {
                View v = this.getChildAt(i);
                if (v instanceof CheckBox) {
                    correctCheckBox = (CheckBox) v;

                    if (correctMap.containsKey(correctCheckBox.getId())) {
                        // Only correct boxes get checked, and wrong boxes that are already checked
                        // stay checked; each box that changes notifies the listener.
                        correctCheckBox.setChecked(true);
                    }

                }
            }

        }
    }


    /**
     * 選択肢の選択状況を取得
     *
     * @return 選択肢のid、選択されていなかった場合 null
     */
    public Integer[] getChoices() {
        // Returns the ids of checked boxes in view order, or the checked radio id.
        List<Integer> selectedList = new ArrayList<>();
        if (multipleChoice) {
            CheckBox correctCheckBox;
            View[] views = new View[this.getChildCount()];
            for (int i = 0; i < views.length; i++) {
                View v = this.getChildAt(i);
                if (v instanceof CheckBox) {
                    correctCheckBox = (CheckBox) v;
                    if (correctCheckBox.isChecked()) {
                        selectedList.add(correctCheckBox.getId());
                    }
                }
            }
        } else {
            selectedList.add(getCheckedRadioButtonId());
        }

        // An empty list, or the -1 that getCheckedRadioButtonId gives when no radio is picked,
        // yields null.
        if (selectedList.size() > 0
                && !(selectedList.size() == 1 && selectedList.get(0) == -1)) {
            return selectedList.toArray(new Integer[0]);
        } else {
            return null;
        }
    }

    public int getCorrectAnswerId() {
        return correctAnswerId;
    }

}
