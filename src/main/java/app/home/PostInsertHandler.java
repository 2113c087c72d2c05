/*
 * Callback that receives a posted widget's JSON and inserts it as a card at the top of
 * HomeFragment's static card list. It then notifies the list adapter and scrolls to the new card.
 * A null argument shows a send-failed message instead.
 */
package app.home;

import app.courses.model.Lesson;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class PostInsertHandler implements Function1 {
    public final HomeFragment host;

    public PostInsertHandler(HomeFragment host) {
        this.host = host;
    }

    @Override
    public Object invoke(Object o) {
        JSONObject postWidgetObject = (JSONObject) o;
        if (postWidgetObject != null) {
            Lesson postCard = app.parser.ModelParser.parseLesson(postWidgetObject);
            postCard.summary = app.parser.ModelParser.parseChallenge(postWidgetObject);
            // Title and status are set after parsing, so they override whatever the parsers
            // produced.
            postCard.title = "post";
            postCard.status = 0;
            // Inserting at index 0 must match notifyItemInserted(0) on the next line, or the
            // adapter and list fall out of step.
            HomeFragment.cards.add(0, postCard);
            HomeFragment.getCardList(host).getAdapter().notifyItemInserted(0);
            HomeFragment.getCardList(host).scrollToPosition(0);
        } else {
            HomeFragment.homeActivity.showRootMessage(host.getResources().getString(mn.bagshiintuslah800.bagshiin_tuslah.R.string.err_sendFailed));
        }
        return null;
    }
}
