/*
 * Loads more comments into a StudyCardCommentAreaLayout when clicked. onClick locks the clicked
 * view, swaps the omission text for a spinner, and runs a CardCommentsRequest keyed by the id of
 * the second-to-last comment. On success the new comments are spliced into both the layout's
 * comments list and its child views, just before the last comment. The omission count is then
 * updated, or the omission view is removed. A failed status code only shows a toast, and in both
 * cases the spinner is hidden and the view unlocked.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import app.api.loaders.CardCommentsRequest;
import app.api.loaders.HttpErrors;
import app.courses.model.Schedule;
import app.courses.model.Slot;

import obrirex.castalia.com.obrirex.customparts.StudyCardCommentAreaLayout;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class CommentLoadMoreListener implements View.OnClickListener {

    public final StudyCardCommentAreaLayout layout;

    public CommentLoadMoreListener(StudyCardCommentAreaLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(final View view) {
        // Stays unclickable until the response arrives, so repeated taps cannot start overlapping
        // requests.
        view.setClickable(false);

        final View loadingLayout = layout.omissionView.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        final View omissionText = layout.omissionView.findViewById(R.id.commentOmissionText);
        omissionText.setVisibility(View.INVISIBLE);

        // Index of the second-to-last comment: with 5 comments this is 3. The list needs at least
        // two entries or get throws.
        final int restItemCount = layout.comments.size() - 2;
        final int rangeStart = layout.comments.get(restItemCount).id;
        final CardCommentsRequest call = new CardCommentsRequest(layout.getContext(), layout.sectionId, layout.studyCardId, rangeStart, null) {

            @Override
            public void onPostExecute(JSONObject json) {
                JSONObject jsonObject = (JSONObject)json;
                final int statusCode = getStatusCode();
                // 200 または 201 以外の場合はエラー処理
                if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
                    // The exception is built only to obtain its message for the toast; it never
                    // leaves this block.
                    try {
                        throw new HttpErrors.ConnectionFailedException(layout.activity.getApplicationContext(), getStatusCode());
                    }
                    catch (HttpErrors.ConnectionFailedException e) {
                        Toast.makeText(layout.activity.getApplicationContext(), e.message, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Slot slot = app.parser.ModelParser.parseSlot(jsonObject);

                    // New comments go before the last one: with 4 comments they land at indexes 3,
                    // 4 and 5, and the old last comment moves to 3 + n. View i goes to childCount
                    // - 2 + i.
                    int insert = layout.comments.size() - 1;
                    int index = layout.getChildCount() - 2;
                    for (int i = 0; i < slot.comments.length; i++) {

                        Schedule section = slot.comments[i];
                        layout.comments.add(insert + i, section);

                        View child = layout.inflateCommentView();
                        StudyCardCommentAreaLayout.CommentHolder holder = layout.createHolder(child);
                        layout.bindComment(holder, slot.comments[i]);

                        layout.addView(child, index + i);
                    }

                    // Zero or less means nothing is left to load, so the omission view is removed
                    // instead of updated.
                    layout.omissionCount = slot.omissionCount;
                    if (StudyCardCommentAreaLayout.getOmissionCount(layout) > 0) {
                        StudyCardCommentAreaLayout.setOmissionCount(layout, StudyCardCommentAreaLayout.getOmissionCount(layout));
                    }
                    else {
                        layout.removeView(layout.omissionView);
                    }
                }

                // Runs in both branches, so the spinner is hidden and the view becomes clickable
                // again after errors too.
                loadingLayout.setVisibility(View.GONE);
                omissionText.setVisibility(View.VISIBLE);
                view.setClickable(true);
            }
        };

        call.execute();
    }
}
