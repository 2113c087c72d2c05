/*
 * Opens the study card for a tapped review. It logs the tap, stores the clip's section, course and
 * card in the application's saved state, then starts PrepareStudyCard for a result with a flip
 * animation. The intent carries no extras, so those IDs reach the next screen only through the
 * saved state, which is set before the activity starts.
 */
package app.mypage.badge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.courses.model.Config;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.PrepareStudyCard;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ReviewItemClickListener implements View.OnClickListener {
    public final ReviewView reviewView;
    public final Config review;

    public ReviewItemClickListener(ReviewView reviewView, Config clip) {
        this.reviewView = reviewView;
        this.review = clip;
    }

    @Override
    public void onClick(View v) {
        // データ取得： リストからタップされた study card,section, グループ、　クリップ　ＩＤ
        Context con = reviewView.activity.getApplicationContext();
        int clipId = review.clipId;

        // ログ処理
        // Mask 16: the argument given as 0 takes its default value.
        Context tmpCon = con;
        // Logs a review click from the my-page screen toward the card screen; the clip ID is the
        // last argument and -1 fills the one before it.
        EventLogger.INSTANCE.logEvent(tmpCon, ScreenName.MY_PAGE.code,
                UserAction.CLICK_REVIEW_ITEM.code,
                ScreenName.CARD.code, -1, clipId);


        // 前処理： 必要な ID をバンドルする
        Bundle savedBundle = new Bundle();
        savedBundle.putInt("section_id", review.sectionId);
        savedBundle.putInt("course_id", review.courseId);
        savedBundle.putSerializable("studycard", review.card);
        // データ保持 ☆

        ((G3Application) reviewView.activity.getApplication()).setSavedState(savedBundle);


        // PrepareActivity を開始する
        Intent prepActivity = new Intent(reviewView.activity.getApplicationContext(), PrepareStudyCard.class);
        // Request code 1 identifies this launch when the result returns to the activity.
        reviewView.activity.startActivityForResult(prepActivity, 1);
        reviewView.activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
    }
}
