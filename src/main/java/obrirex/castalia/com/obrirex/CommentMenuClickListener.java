/*
 * Opens the overflow popup for a comment the user wrote. It forces menu icons to show by reaching,
 * through reflection, the popup's internal mPopup helper. Item clicks go to a
 * CommentMenuItemListener, which reads this listener's activity, context, action id and comment.
 */
package obrirex.castalia.com.obrirex;

import android.content.Context;
import android.view.View;

import app.courses.model.Schedule;

import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CommentMenuClickListener implements View.OnClickListener {
    public final Context context;
    public final HomeCardDetailsActivity activity;
    /**
     * A boxed action id; it is unboxed when DeleteCommentTask is built.
     */
    public final Integer actionId;
    public final Schedule comment;

    public CommentMenuClickListener(HomeCardDetailsActivity activity, Context context, Integer actionId, Schedule comment) {
        this.activity = activity;
        this.context = context;
        this.actionId = actionId;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater()
                .inflate(R.menu.more_popup, popupMenu.getMenu());
        try {
            // Fields are matched by name. If no field is named mPopup, the loop ends with no
            // change and the menu shows without forced icons.
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    // getMethod finds only public methods. Any failure here is printed and
                    // execution continues to popupMenu.show().
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The click listener is looked up only when an item is clicked, so setting it right after
        // show() still takes effect.
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new CommentMenuItemListener(this));
    }
}
