/*
 * Runs a reorder quiz with one numbered holder per correct word and one tappable item per option
 * word. Tapping an item copies its word into the focused holder, hides the item, records the word
 * in answers at that holder's position, moves focus to the first empty holder and reflows the
 * holders. Tapping a filled holder empties it and shows its item again. holderPairs pairs each
 * holder id (1 to n) with the id of the item placed in it (200 plus the item's index), and answers
 * mirrors it by position. quizCard must be set before onActivityCreated, and the check button
 * stays enabled only while at least one answer is set.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.courses.model.Module;
import app.parser.AppUtils;
import app.theme.ThemeColors;
import app.study.nav.view.ViewUtils;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * 出題モジュール：並べ替え の表示を行うフラグメントクラス。
 */
public class ScReorder extends Fragment {
    public View rootView;
    public Activity activity;
    public TextView checkButton;
    /**
     * Holder widths including margins, cached on the first call to relayoutHolders and used to
     * restore a holder's width when it is emptied.
     */
    public int[] holderWidths;
    /**
     * Holds one slot per correct word, with null meaning empty. Index i matches holderPairs index
     * i and the i-th child of holderLayout.
     */
    public String[] answers;
    public RelativeLayout holderLayout;
    public RelativeLayout itemLayout;
    public Module quizCard;
    /**
     * Each pair is (holder id, item id or null), added in holder order, so list position equals
     * holder position.
     */
    public ArrayList<Pair<Integer, Integer>> holderPairs;
    /**
     * Built on the first item click and keyed by item text, so items with the same text share one
     * entry.
     */
    public Map<String, ItemSize> itemSizes = null;

    public class ItemSize {
        /**
         * The constructor stores neither argument.
         */
        public ItemSize(int x, int y) {

        }
    }

    /***
     * フラグメントのActivityが生成された後に呼ばれます。
     *
     * 出題モジュールに格納された回答文字列をもとに、ホルダーと項目のビューを
     * 動的に追加し、クリックなどのアクションを設定していきます。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An existing answers array is kept and only allocated when null, sized to the number of
        // correct words.
        if (this.answers == null) {
            this.answers = new String[this.quizCard.mWordsCorrect.length];
        }

        // 出題モジュールに格納された文字列をセットします
        this.populateQuiz(this.quizCard, this.getActivity());

        //checkButtonにクリックリスナーを設定します。
        this.bindCheckButton();
        ThemeColors theme = new ThemeColors(this.getActivity().getApplicationContext());
        ViewUtils.setViewBackground(this.checkButton, theme.pressedColorDrawable());
        //初期状態ではcheckButtonは使用不可
        this.disableCheckButton();
    }

    /***
     * フラグメントがContextにアタッチされたときに呼ばれるメソッド
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the context is an Activity, which holds when the fragment is attached to one.
        this.activity = (Activity) context;
    }

    /***
     * フラグメントのViewを組み立てるときに実行されるメソッドです。
     * 配置された各UIのViewを取得して、アサインをします。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching, and the fragment framework adds the returned view.
        this.rootView = inflater.inflate(R.layout.cp_sc__reorder, parent, false);
        //ホルダーを配置するレイアウトと項目を配置するレイアウトを取得
        this.holderLayout = (RelativeLayout) this.rootView.findViewById(R.id.quizReorderHolderLayout);
        this.itemLayout = (RelativeLayout) this.rootView.findViewById(R.id.quizReorderItemLayout);
        //回答チェック用のボタンをインスタンス変数に格納します。
        this.checkButton = (TextView) this.rootView.findViewById(R.id.quizAnswerText);

        return this.rootView;
    }

    /*
     * フラグメントがアクティビティに関連づけられた際に呼ばれる
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored here only when AppUtils.isPreMarshmallow() is true; otherwise
        // this field is left to onAttach(Context).
        if (AppUtils.isPreMarshmallow()) {
            this.activity = activity;
        }
    }

    /**
     * 出題モジュールの情報からリストのビューを作る方法
     *
     * @param quiz
     * @param activity
     */
    public void populateQuiz(Module quiz, Activity activity) {
        //Activityに紐づいたLayoutInflaterを取得
        holderPairs = new ArrayList<>();
        LayoutInflater inflater = activity.getLayoutInflater();
        // This code point is turned into a one-character string and drawn with the font loaded
        // from assets in the close text of each filled holder.
        int closeIconHex = 0xf057;
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
                "fontawesome-webfont.ttf");
        String closeUnicode = String.valueOf(((char) closeIconHex));
        //正解の数だけ、ホルダーのレイアウトを配置します。 直下の要素であるlayoutを作成します
        int idValue = 0;
        for (idValue = 0; idValue < quiz.mWordsCorrect.length; idValue++) {
            // ここで引数として、cp__reorder_holder_textをViewに変換をしている
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.cp__reorder_holder_text, null);
            //テキスト表示、レイアウト部分を取得
            TextView holderText = (TextView) layout.findViewById(R.id.reorderHolderText);
            //holderTextに対して、theme色の一部を適用します。
            ViewUtils.setViewBackground(holderText, new ThemeColors(this.activity.getApplicationContext()).rectangleButtonDrawable());
            //idValueの変数に1を足してセット
            layout.setId(idValue + 1);
            holderText.setText(this.getString(R.string.scQuizReorderHolder, idValue + 1));
            //レイアウト部分を設定
            this.holderLayout.addView(layout);
            //ホルダーと、そこに入れられた項目の組を保持するリストに追加。
            holderPairs.add(new Pair<>(idValue + 1, null));
        }
        //先頭のホルダーにフォーカスを設定します。
        this.holderLayout.getChildAt(0).requestFocus();
        for (int i = 0; i < quiz.mWordsOption.length; i++) {
            TextView itemText = (TextView) inflater.inflate(R.layout.cp__reorder_item_text, null);
            // Items get ids from 200 upward, which keeps them apart from holder ids as long as
            // there are fewer than 200 holders.
            itemText.setId(i + 200);
            itemText.setText(quiz.mWordsOption[i]);
            this.itemLayout.addView(itemText);
            this.bindItemClick(activity, itemText, typeface, closeUnicode);
        }
    }

    public void bindItemClick(final Activity activity, final TextView itemText, final Typeface typeface,
                              final String closeUnicode) {
        itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final TextView itemView = (TextView) v;
                // 並べ替えクイズの項目用アイテムレイアウト中テキストビューを隠す（非表示）に変更（リストの要素とは別に移動のような動作を実現するため）
                itemView.setVisibility(View.INVISIBLE);
                //各項目のレイアウト幅と高さ
                if (ScReorder.this.itemSizes == null) {
                    //アイテムが重複しないこと前提
                    int size = ScReorder.this.itemLayout.getChildCount();
                    Map<String, ItemSize> sizeMap = new HashMap<>();
                    // 左からサイズを求めていく
                    for (int i = 0; i < size; i++) {
                        TextView tv = (TextView) ScReorder.this.itemLayout.getChildAt(i);
                        int width = tv.getMeasuredWidth() + ScReorder.this.getResources().getDimensionPixelSize(R.dimen.scReorderHolderMargin) * 2;
                        int height = tv.getMeasuredHeight();
                        sizeMap.put(tv.getText().toString(), new ItemSize(width, height));
                    }
                    ScReorder.this.itemSizes = sizeMap;
                }
                //現在フォーカスがあたっているView
                TextView currentFocus = (TextView) activity.getCurrentFocus();
                // currentFocusの親(holder)を取得
                RelativeLayout holder = (RelativeLayout) currentFocus.getParent();
                TextView closeText = (TextView) holder.findViewById(R.id.reorderCloseText);
                // 選択中のテキストを移動させようとしている項目のテキストから取り込む
                currentFocus.setText(itemView.getText());
                currentFocus.setBackgroundResource(0);
                currentFocus.setTextColor(ContextCompat.getColor(activity, R.color.black));
                // 項目からコピーした場合
                currentFocus.setClickable(false);
                closeText.setTypeface(typeface);
                closeText.setText(closeUnicode);
                holder.setBackgroundResource(R.drawable.reorder_item_background);

                // Finds the pair for this holder. If it held a different item, that item is shown
                // again; for example, if holder 2 held item 201 and item 203 is tapped, 201
                // reappears, the pair becomes (2, 203) and answers[1] becomes item 203's text.
                for (int i = 0; i < ScReorder.this.holderPairs.size(); i++) {
                    Pair<Integer, Integer> pair = ScReorder.this.holderPairs.get(i);
                    Integer  holderId = pair.first;
                    if (holderId == holder.getId()) {
                        Integer itemId = pair.second;
                        if (itemId != null) {
                            // 置き換えの場合、以前入れられていた項目を元に戻す
                            if (itemId != itemView.getId()) {
                                View textItem = ScReorder.this.itemLayout.findViewById(itemId);
                                textItem.setVisibility(View.VISIBLE);
                            }
                        }
                        // 挿入先の項目を更新
                        ScReorder.this.holderPairs.set(i, new Pair<>(holderId, itemView.getId()));
                        // 設定された回答の項目位置を記録
                        ScReorder.this.answers[i] = itemView.getText().toString();
                    }
                }

                // ホルダーをクリックした時のリセット動作を設定
                ScReorder.this.bindHolderReset(currentFocus, holder, closeText, itemView);

                // Focus moves to the first empty holder in list order. If every holder is filled,
                // focus stays where it is.
                for (int i = 0; i < ScReorder.this.holderPairs.size(); i++) {
                    Integer holderId = ScReorder.this.holderPairs.get(i).first;
                    Integer itemId = ScReorder.this.holderPairs.get(i).second;
                    // 次に入力待ちのホルダーにフォーカスを移動します
                    // このリストは先頭（上部に表示された）ホルダーから順に作られます
                    if (itemId == null) {
                        View nextHolder = ScReorder.this.holderLayout.findViewById(holderId);
                        nextHolder.requestFocus();
                        break;
                    }
                }
                ScReorder.this.updateCheckButton(ScReorder.this.answers);
                // 選択肢内の位置、ホルダーのリストの位置調整処理。
                ScReorder.relayoutHolders(ScReorder.this, holder, itemView);
            }
        });
    }

    /**
     * Gives each holder a width of its margins plus either its measured width or, for the holder
     * just changed, the item's width plus the close icon when filling, or the cached original
     * width when emptying. Holders are then chained left to right with RIGHT_OF the previous one
     * and wrap BELOW the previous one when the remaining width is too small. For example, with 600
     * px available and widths 250, 250, 250, the remaining width goes 600, 350, 100, and the third
     * holder wraps, leaving 350.
     */
    public static void relayoutHolders(ScReorder clazz, View focusedHolder, View itemView) {
        int rightEdge = clazz.holderLayout.getMeasuredWidth() - clazz.holderLayout.getPaddingLeft() - clazz.holderLayout.getPaddingRight();
        int left = 0;
        int top = 0;

        RelativeLayout container = clazz.holderLayout;

        // Cached from the measured widths at the time of the first call and never refreshed
        // afterwards.
        if (clazz.holderWidths == null) {
            // regards margins
            clazz.holderWidths = new int[container.getChildCount()];
            for (int i = 0; i < clazz.holderLayout.getChildCount(); i++) {
                clazz.holderWidths[i] = clazz.holderLayout.getChildAt(i).getMeasuredWidth()
                        + clazz.getResources().getDimensionPixelSize(R.dimen.scReorderHolderMargin) * 2;
            }
        }

        int[] holderWidths = new int[container.getChildCount()];

        // 項目（文字）と項目削除アイコンにMarginを含めた長さを求める
        for (int i = 0; i < container.getChildCount(); i++) {
            View holder = container.getChildAt(i);
            // The array starts at zero, so each width begins with the two margins.
            holderWidths[i] += clazz.getResources().getDimensionPixelSize(R.dimen.scReorderHolderMargin) * 2;
            if (holder.getId() == focusedHolder.getId()) {
                // bindHolderReset passes the holder itself, which is a RelativeLayout, to mark an
                // emptied holder; an item click passes the item's TextView.
                if ((itemView instanceof RelativeLayout)) {
                    if (clazz.holderWidths != null) {
                        holderWidths[i] = clazz.holderWidths[i];
                    }
                } else {
                    holderWidths[i] += itemView.getMeasuredWidth() + clazz.getResources().getDimensionPixelSize(R.dimen.scReorderCloseIconSize);
                }
            } else {
                holderWidths[i] += holder.getMeasuredWidth();
            }
        }

        int size = holderWidths.length;

        for (int i = 0; i < size; i++) {
            // コンテナからi 番目のビューを取得します。
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
            // The i != 0 check keeps the first holder from ever wrapping. The row anchor in top
            // carries over to the later holders in the same row.
            if (rightEdge < holderWidths[i] && i != 0) {
                top = container.getChildAt(i - 1).getId();
                left = 0;
                rightEdge = clazz.holderLayout.getMeasuredWidth() - clazz.holderLayout.getPaddingLeft() - clazz.holderLayout.getPaddingRight();
            } else if (i > 0) {
                left = container.getChildAt(i - 1).getId();
            }
            // An anchor id of 0 leaves the holder without that rule, which is the case for the
            // first holder and for the start of each new row.
            lp.addRule(RelativeLayout.BELOW, top);
            lp.addRule(RelativeLayout.RIGHT_OF, left);
            rightEdge = rightEdge - holderWidths[i];
        }
    }

    /**
     * ホルダークリック時のリセット動作を設定する
     *
     * @param cardText  ホルダーのテキスト
     * @param holder    holder
     * @param closeText 削除(×)ボタン
     * @param item      設定項目
     */
    public final void bindHolderReset(final TextView cardText, final RelativeLayout holder, final TextView closeText, final View item) {
        // A new listener is installed on every fill and replaces the old one. Tapping the holder
        // restores its label from its id, its colours and its background, shows the item again,
        // clears the pair and the answer, and reflows the holders using the cached width.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ホルダーの背景を初期化
                v.setBackgroundResource(0);

                // cardTextの表示を初期化
                cardText.setText(ScReorder.this.getString(R.string.scQuizReorderHolder, v.getId()));
                cardText.setTextColor(ContextCompat.getColorStateList(ScReorder.this.activity.getApplicationContext(), R.color.reorder_holder_color_list));
                ScReorder.this.applyIconFont(cardText);
                // （currentFocusのclickでsetClickable(false)されるため）
                cardText.setClickable(true);
                closeText.setText(null);
                item.setVisibility(View.VISIBLE);
                v.requestFocus();
                // 既存の回答のどれをキャンセルしたかを削除する
                for (int i = 0; i < ScReorder.this.holderPairs.size(); i++) {
                    Integer holderId = ScReorder.this.holderPairs.get(i).first;
                    if (holderId == v.getId()) {
                        ScReorder.this.holderPairs.set(i, new Pair<>(holderId, null));
                        ScReorder.this.answers[i] = null;
                    }
                }
                ScReorder.this.updateCheckButton(ScReorder.this.answers);
                // 選択肢内の位置、ホルダーのリストの位置調整処理。
                ScReorder.relayoutHolders(ScReorder.this, holder, v);
            }
        });
    }

    /**
     * 回答のチェックを行い各ホルダーに結果に応じたスタイルを適用する
     *
     * @return boolean
     */
    public boolean isAllCorrect() {
        // Answers are compared case-insensitively, so "Cat" matches "cat". A null answer never
        // matches, so an empty holder counts as wrong.
        boolean allCorrect = true;
        String[] correctAnswers = this.quizCard.mWordsCorrect;
        for (int i = 0; i < correctAnswers.length; i++) {
            // 項目が並んでいるので上のホルダーから順に回す
            View holder = this.holderLayout.getChildAt(i);
            String reAnswer = this.answers[i];
            if (correctAnswers[i].equalsIgnoreCase(this.answers[i])) {
                this.styleHolder(holder, true, reAnswer);
            } else {
                this.styleHolder(holder, false, reAnswer);
                allCorrect = false;
            }
        }
        return allCorrect;
    }

    /**
     * 引数の内容に応じて項目（ホルダー）部分の表示を整えます
     *
     * @param holder
     * @param isCorrect
     * @param answer
     */
    public final void styleHolder(View holder, boolean isCorrect, String answer) {
        TextView closeText = (TextView) holder.findViewById(R.id.reorderCloseText);
        closeText.setText(null);
        closeText.setVisibility(View.GONE);
        TextView cardText = (TextView) holder.findViewById(R.id.reorderHolderText);
        cardText.setBackgroundResource(0);
        cardText.setTextColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.white));
        // 正解でない場合、取り消し線をテキストに添える
        if (!isCorrect && answer != null) {
            TextPaint paint = cardText.getPaint();
            paint.setFlags(cardText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            paint.setAntiAlias(true);
        }
        holder.setBackgroundResource(R.drawable.reorder_item_result_background);
        // Disabling wrong holders stops them from responding to further clicks.
        holder.setEnabled(isCorrect);
    }

    /**
     * 回答が1つでも設定されていればチェックボタンを有効にし、そうでなければ無効にします。
     *
     * @param reAnswer
     */
    public void updateCheckButton(String[] reAnswer) {
        // The first non-null answer enables the button, but only if it is currently disabled, and
        // then returns. If every answer is null, the button is disabled.
        for (String s : reAnswer) {
            if (s != null) {
                if (!this.checkButton.isEnabled()) {
                    this.checkButton.setTextColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.white));
                    this.checkButton.setEnabled(true);
                    this.checkButton.setClickable(true);
                }
                return;
            }
        }
        this.disableCheckButton();
    }

    /**
     * ホルダーのテキストにテーマの背景を適用します。
     *
     * @param holderText
     */
    public final void applyIconFont(TextView holderText) {
        // Only the theme's rectangle-button background is applied; the typeface is not touched.
        ThemeColors theme = new ThemeColors(this.activity.getApplicationContext());
        ViewUtils.setViewBackground(holderText, theme.rectangleButtonDrawable());
    }

    public final void disableCheckButton() {
        this.checkButton.setTextColor(ContextCompat.getColor(this.activity.getApplicationContext(), R.color.gray5));
        this.checkButton.setEnabled(false);
        this.checkButton.setClickable(false);
    }

    public void bindCheckButton() {
        //checkButtonにリスナーを設定します。
        this.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScReorder.this.onCheckClick();
            }
        });
    }

    public void onCheckClick() {
        // Clickability is switched off before grading, so a second tap does not run it again.
        // isAllCorrect styles every holder, and its return value is not used here.
        this.checkButton.setClickable(false);
        this.isAllCorrect();
        checkAnswers();
    }

    public void checkAnswers() {
        throw null;
    }
}
