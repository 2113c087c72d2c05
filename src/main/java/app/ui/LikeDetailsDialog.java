/*
 * Shows a full-screen white dialog listing who liked something, loaded page by page. Arguments are
 * read on attach, and onCreateDialog builds the views and starts a loader chosen by the static
 * mode. onLoadFinished parses the first page into items, adds a null entry as the more row when
 * more remain, and installs a ContentAdapter. Later pages arrive through appendPage, called by
 * LikeCallback or PagedLikeCallback, which inserts links ahead of that row and removes the row
 * once nothing remains. nextCursor and sinceId are refreshed from every page.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.loaders.BaseLoader;
import app.api.loaders.CardCommentLikedPlayersLoader;
import app.api.loaders.CommentsLoader;
import app.api.loaders.LikedPlayersLoader;
import app.api.loaders.ReplyLikedPlayersLoader;
import app.config.error.ConnectionFailedException;
import app.courses.model.Category;
import app.courses.model.Link;
import app.parser.AppUtils;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.ui.adapters.CommentOmissionViewHolder2;
import app.ui.adapters.ContentAdapter;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class LikeDetailsDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Static, so the counter is shared by all instances: each onCreateDialog uses the current
     * value and leaves the next one for the following dialog.
     */
    public static int loaderId = 2;
    public static int mode;                                   // selects the loader built in onCreateLoader
    public int actionId;
    public int sectionId;
    public int cardId;
    public int commentId;
    public int replyId;

    /**
     * Starts from the since_id argument, or -1 when absent, and is overwritten with each parsed
     * page's sinceId.
     */
    public int sinceId;
    public String nextCursor;

    public RecyclerView likeList;
    public TextView     closeIcon;
    public View         loadingView;
    public ContentAdapter adapter;
    public Activity activity;

    /**
     * Holds Link entries plus at most one trailing null that stands for the more row.
     */
    public ArrayList<Object> items;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        readArguments(context);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Before API 23 only this overload is called, so the arguments are read here as well.
        if (AppUtils.isPreMarshmallow()) {
            readArguments(activity);
        }
    }

    /**
     * Every id defaults to -1 when its argument is missing; the context is cast to Activity, so it
     * must be one.
     */
    public final void readArguments(Context context) {
        Bundle args = getArguments();
        sectionId   = args.getInt("section_id", -1);
        cardId      = args.getInt("card_id", -1);
        actionId    = args.getInt("action_id", -1);
        commentId   = args.getInt("comment_id", -1);
        replyId     = args.getInt("reply_id", -1);
        sinceId     = args.getInt("since_id", -1);
        activity    = (Activity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.cp_dialog__like_details_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Applied after setContentView so the window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        closeIcon   = (TextView) dialog.findViewById(R.id.closeIconText);
        likeList    = (RecyclerView) dialog.findViewById(R.id.likedMemberList);
        loadingView = dialog.findViewById(R.id.loadingLayout);

        Typeface fontAwesome = AppUtils.loadIconFont(getActivity().getApplicationContext());
        closeIcon.setTypeface(fontAwesome);
        // Sets a single glyph from the icon font as the close button's label.
        closeIcon.setText(String.valueOf((char) 0xf00d));
        closeIcon.setOnClickListener(new DismissClickListener2(LikeDetailsDialog.this));

        likeList.setLayoutManager(new LinearLayoutManager(activity));
        likeList.setHasFixedSize(true);
        getLoaderManager().initLoader(loaderId++, null, this);
        items = new ArrayList<>();
        return dialog;
    }

    /**
     * Example: with items [A, B, null], count is 2, so new links C and D go to indexes 2 and 3,
     * giving [A, B, C, D, null] with the more row still last.
     */
    public final void appendPage(JSONObject jo, View view, CommentOmissionViewHolder2 holder) {
        Category category = AppUtils.parsePage(jo);
        int count = items.size() - 1;

        for (int i = 0; i < category.links.length; i++) {
            items.add(count + i, category.links[i]);
            adapter.notifyItemInserted(count + i);
        }

        // With nothing more to load, the last entry, the more row, is removed; otherwise that row
        // is switched from loading back to the display-more text and made tappable again.
        if (category.moreCount <= 0) {
            count = items.size() - 1;
            items.remove(count);
            adapter.notifyItemRemoved(count);
        } else {
            view.setClickable(true);
            holder.loadingLayout.setVisibility(View.GONE);
            holder.omissionText.setVisibility(View.VISIBLE);
            holder.omissionText.setText(getString(R.string.displayMore));
        }

        nextCursor  = category.nextCursor;
        sinceId     = category.sinceId;
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // Modes 0 to 3 each pick a loader built from the ids read on attach; any other value
        // returns null.
        switch (mode) {
            case 0:
                return new LikedPlayersLoader(activity, actionId, sinceId);
            case 1:
                return new CommentsLoader(activity, actionId, cardId, sinceId);
            case 2:
                return new CardCommentLikedPlayersLoader(activity, sectionId, cardId, actionId, sinceId);
            case 3:
                return new ReplyLikedPlayersLoader(activity, actionId, commentId, replyId, sinceId, 10);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        JSONObject jo = (JSONObject)data;

        BaseLoader loader2 = (BaseLoader)loader;

        // Only 200 counts as success here, whereas the paging callbacks also accept 201.
        switch (loader2.getState()) {
            case 200: // data received successfully
                if (jo != null) {
                    // Cleared before refilling so that a repeated delivery does not duplicate
                    // entries.
                    items.clear();

                    Category category = AppUtils.parsePage(jo);

                    for (Link link : category.links) {
                        items.add(link);
                    }

                    if (category.moreCount > 0) {
                        // The null placeholder becomes the more row, and ContentAdapter receives
                        // moreCount and a MoreBinder alongside it.
                        items.add(null);
                    }

                    nextCursor  = category.nextCursor;
                    sinceId     = category.sinceId;
                    adapter     = new ContentAdapter(activity, items, category.moreCount, new ProfileBinder(LikeDetailsDialog.this), new MoreBinder(LikeDetailsDialog.this));
                    likeList.setAdapter(adapter);
                    likeList.setVisibility(View.VISIBLE);
                }
                break;
            default:
                try {
                    // Thrown and caught at once only to build a message from the state for the
                    // toast; on failure the list stays hidden.
                    throw new ConnectionFailedException(activity.getApplicationContext(), loader2.getState());
                } catch (ConnectionFailedException e) {
                    Toast.makeText(activity.getApplicationContext(),
                            e.message,
                            Toast.LENGTH_LONG).show();
                }
        }

        // The loading view is hidden after both success and failure.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Logs the return from the like list to post details with actionId before the framework's
        // own dismiss handling runs.
        EventLogger.INSTANCE.logEvent(getActivity().getApplicationContext(), ScreenName.LIKE_LIST.code, UserAction.BACK.code, ScreenName.POST_DETAILS.code, actionId);
        super.onDismiss(dialog);
    }
}
