/*
 * Applies the result of a comment like toggle request. It always dismisses the progress dialog
 * first. On 200 or 201 it flips the like label between its two looks and shows or hides the
 * liked-members line using the count in the response. A 401 restarts the home screen unless a
 * pending URL is set, 503 shows a maintenance snackbar, and any other status shows a connection
 * error snackbar.
 */
package obrirex.castalia.com.obrirex;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;

import app.api.loaders.ActionCommentLikeRequest;
import app.config.error.ConnectionFailedException;
import app.common.DismissHandler;
import app.courses.model.Lesson.Challenge;
import app.parser.AppUtils;

import app.parser.ModelParser;

import kotlin.jvm.functions.Function2;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class CommentLikeTask extends ActionCommentLikeRequest {
    public final CommentLikeClickListener clickListener;
    public final DismissHandler dismissHandler;

    public CommentLikeTask(CommentLikeClickListener clickListener, Context context, int actionId, int commentId, Function2 callback, DismissHandler dismissHandler) {
        super(context, actionId, commentId, callback);
        this.clickListener = clickListener;
        this.dismissHandler = dismissHandler;
    }

    @Override
    public void onPostExecute(JSONObject jsonObject) {
        // The dismissal comes before the switch, so the dialog closes whatever status comes back.
        dismissHandler.sendMessage(Message.obtain());
        switch (getState()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                Challenge challenge = ModelParser.parseChallenge(jsonObject);
                // the current like state is read from the text color
                boolean liked = clickListener.likeText.getCurrentTextColor() == clickListener.activity.defaultTextColor;
                // HomeCardDetailsActivity.bindCommentLikeState paints a liked label in
                // defaultTextColor, so that color must keep meaning "liked" for this check to
                // hold. For example, a label currently in defaultTextColor gives liked = true, and
                // it is repainted gray5 with the homeCardDoLike text.
                int likeCount = challenge.likeCount;
                final int newTextColor = liked ?
                        ContextCompat.getColor(
                                clickListener.activity.getApplicationContext(), R.color.gray5)
                        : clickListener.activity.defaultTextColor;
                clickListener.likeText.setTextColor(newTextColor);
                clickListener.likeText.setText(liked ?
                        clickListener.activity.getString(R.string.homeCardDoLike) :
                        clickListener.activity.getString(R.string.homeCardDoesLiked));
                // The count comes from the server response rather than a local increment. A count
                // of zero or below hides the liked-members line.
                if (likeCount > 0) {
                    clickListener.likedMemberText.setVisibility(View.VISIBLE);
                    clickListener.likedMemberText.setText(clickListener.activity
                            .getString(R.string.homeCardDoesLikedMember, likeCount));
                } else if (likeCount <= 0) {
                    clickListener.likedMemberText.setVisibility(View.GONE);
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                G3Application g3 = (G3Application) clickListener.activity.getApplication();
                if (!g3.isPendingUrlSet()) {
                    String errorMsg = clickListener.activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                    AppUtils.restartHome(clickListener.activity, errorMsg);
                }
                break;
            case 503:
                AppUtils.showMaintenanceSnackbar(
                        (ViewGroup) clickListener.activity.findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                break;
            default:
                try {
                    // The exception is thrown and caught at once, only to build its message from
                    // the status code for the snackbar.
                    throw new ConnectionFailedException(clickListener.activity.getApplicationContext(),
                            getState());
                } catch (final ConnectionFailedException e) {
                    AppUtils.makeThemedSnackbar((ViewGroup) clickListener.activity.findViewById(R.id.homeCardPostAndCommentRootLayout),
                            e.message).show();
                }
        }


    }
}
