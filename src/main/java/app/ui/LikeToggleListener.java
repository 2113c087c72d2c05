/*
 * Toggles the like on one comment shown in a StudyCardCommentAreaLayout. A click shows a
 * non-cancelable progress dialog and sends a CardCommentLikeRequest for the comment's id. The
 * response handler updates the liked-count label, then flips the like label between its liked and
 * unliked text and color. It finishes by dismissing the progress dialog through a DismissHandler.
 * The liked state is read from the label's current text color, not from the response.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.api.loaders.CardCommentLikeRequest;
import app.common.DismissHandler;
import app.api.loaders.HttpErrors;
import app.courses.model.Schedule;

import obrirex.castalia.com.obrirex.customparts.StudyCardCommentAreaLayout;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class LikeToggleListener implements View.OnClickListener {

    public final StudyCardCommentAreaLayout layout;
    public final Schedule section;
    public final TextView likedCountText;
    public final Resources resources;
    public final TextView likeText;

    public LikeToggleListener(StudyCardCommentAreaLayout layout, Schedule section, TextView likedCountText, Resources resources, TextView likeText) {
        this.layout = layout;
        this.section = section;
        this.likedCountText = likedCountText;
        this.resources = resources;
        this.likeText = likeText;
    }

    @Override
    public void onClick(View view) {
        final ProgressDialog loadDialog = ProgressDialog.newInstance(0, R.string.msg_scSendNow);
        loadDialog.show(layout.activity.getFragmentManager(), "LikeToggleDialog");
        // Sending any message to this handler closes loadDialog; the response handler sends one
        // whatever the outcome.
        final DismissHandler loadingHandler = new DismissHandler(loadDialog);

        final CardCommentLikeRequest call = new CardCommentLikeRequest(layout.getContext(), layout.sectionId, layout.studyCardId, section.id, null) {

            @Override
            public void onPostExecute(JSONObject json) {
                JSONObject jsonObject = (JSONObject)json;
                final int statusCode = getStatusCode();
                // 200 または 201 以外の場合はエラー処理
                if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
                    // Thrown and caught at once only to get the error message for the toast.
                    try {
                        throw new HttpErrors.ConnectionFailedException(layout.activity.getApplicationContext(), getStatusCode());
                    }
                    catch (HttpErrors.ConnectionFailedException e) {
                        Toast.makeText(layout.activity.getApplicationContext(), e.message, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    final int likeCount = app.parser.ModelParser.parseChallenge(jsonObject).likeCount;

                    // A count of 3 shows the label formatted with 3; 0 or a negative count hides
                    // the label.
                    if (likeCount > 0) {
                        likedCountText.setVisibility(View.VISIBLE);
                        likedCountText.setText(resources.getString(R.string.homeCardDoesLikedMember, likeCount));
                    }
                    else if (likeCount <= 0) {
                        likedCountText.setVisibility(View.GONE);
                    }

                    // If the label currently has the layout's like color, it is switched to gray5
                    // with the "do like" text; otherwise it gets the like color and the "liked"
                    // text.
                    boolean isLiked = (likeText.getCurrentTextColor() == StudyCardCommentAreaLayout.getLikeColor(layout));
                    int commentColor = isLiked ? ContextCompat.getColor(layout.getContext(), R.color.gray5) : StudyCardCommentAreaLayout.getLikeColor(layout);
                    likeText.setTextColor(commentColor);
                    likeText.setText(isLiked ? resources.getString(R.string.homeCardDoLike) : resources.getString(R.string.homeCardDoesLiked));
                }

                // Placed outside the status check so the progress dialog is also dismissed after
                // errors.
                loadingHandler.sendMessage(Message.obtain());
            }
        };

        call.execute();
    }
}
