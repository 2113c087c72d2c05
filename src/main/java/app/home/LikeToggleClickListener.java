/*
 * Handles the like button of a post's details screen. A click shows a progress dialog and starts a
 * ToggleLikeTask for the activity's actionId. Its onPostExecute dismisses the dialog through a
 * DismissHandler and then acts on the response state: it flips the like text and updates the liker
 * count, restarts home on 401, or shows a snackbar on the post and comment root layout.
 */
package app.home;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.api.loaders.ToggleLikeTask;
import app.common.DismissHandler;
import app.config.error.ConnectionFailedException;
import app.parser.AppUtils;
import app.ui.ProgressDialog;

import app.parser.ModelParser;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

/**
 * Sends a like toggle for the post of the details screen. As with CommentLikeClickListener, the
 * view is changed only after a successful response.
 */
public class LikeToggleClickListener implements View.OnClickListener {

    /**
     * The screen that owns the views; its defaultTextColor and actionId drive the toggle.
     */
    public final HomeCardDetailsActivity activity;
    public final TextView likeText;
    public final TextView likedMemberText;

    public LikeToggleClickListener(HomeCardDetailsActivity activity, TextView likeText, TextView likedMemberText) {
        this.activity = activity;
        this.likeText = likeText;
        this.likedMemberText = likedMemberText;
    }

    @Override
    public void onClick(View v) {
        ProgressDialog loadingDialog = ProgressDialog.newInstance(0, R.string.msg_scSendNow);
        loadingDialog.show(activity.getFragmentManager(), "LikeToggleDialog");
        // The dialog is dismissed through a handler message instead of directly from the task's
        // callback.
        final DismissHandler dismissHandler = new DismissHandler(loadingDialog);
        // An anonymous subclass, so onPostExecute can reach the click's dialog handler and the two
        // text views.
        new ToggleLikeTask(activity, activity.actionId, null) {
            @Override
            public void onPostExecute(JSONObject jsonObject) {
                // Dismissed first, so every state below closes the dialog.
                dismissHandler.sendMessage(Message.obtain());
                switch (getState()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        // The like state is read from the text color, the count from the response.
                        boolean liked = likeText.getCurrentTextColor() == activity.defaultTextColor;
                        int likeCount = ModelParser.parseChallenge(jsonObject).likeCount;
                        likeText.setTextColor(liked ?
                                ContextCompat.getColor(activity.getApplicationContext(), R.color.gray5)
                                : activity.defaultTextColor);
                        likeText.setText(liked ?
                                activity.getString(R.string.homeCardDoLike) :
                                activity.getString(R.string.homeCardDoesLiked));
                        // For example, a count of 3 shows the liker line with 3 formatted in, and
                        // 0 hides it.
                        if (likeCount > 0) {
                            likedMemberText.setVisibility(View.VISIBLE);
                            likedMemberText.setText(activity.getString(R.string.homeCardDoesLikedMember, likeCount));
                        } else {
                            likedMemberText.setVisibility(View.GONE);
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        G3Application g3 = (G3Application) activity.getApplication();
                        // When a pending message is already set, this 401 changes nothing.
                        if (!g3.isPendingUrlSet()) {
                            String errorMsg = activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                            AppUtils.restartHome(activity, errorMsg);
                        }
                        break;
                    case 503:
                        // showMaintenanceSnackbar only builds the snackbar, so show() is called
                        // here.
                        AppUtils.showMaintenanceSnackbar(
                                (ViewGroup) activity.findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                        break;
                    default:
                        try {
                            // The exception turns the state into the text of the themed snackbar.
                            throw new ConnectionFailedException(activity.getApplicationContext(), getState());
                        } catch (ConnectionFailedException e) {
                            AppUtils.makeThemedSnackbar((ViewGroup) activity.findViewById(R.id.homeCardPostAndCommentRootLayout),
                                    e.message).show();
                        }
                }
            }
        }.execute();
    }
}
