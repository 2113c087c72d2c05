/*
 * Shows a full-screen white dialog with a close icon, a title and a description, filled from a
 * category or, when none is passed, a chapter taken from the fragment arguments. The arguments are
 * copied into fields when the fragment attaches, which happens before onCreateDialog builds the
 * views that read them. Cancelling the dialog logs a back event carrying the course id, then lets
 * the normal cancel run.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.courses.model.Chapter;
import app.courses.model.Tag;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.parser.AppUtils;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ChapterInfoDialog extends DialogFragment {
  public TextView closeIconView;
  public TextView titleView;
  public TextView descriptionView;

  public int courseId;
  public Tag category;
  public Chapter chapter;

  /**
   * Needs arguments to have been set, because a null Bundle throws on the first get. A missing key
   * leaves category or chapter null and courseId at 0.
   */
  public final void loadArguments() {
    Bundle arguments = getArguments();
    category = (Tag) arguments.getSerializable("category");
    chapter = (Chapter) arguments.getSerializable("chapter");
    courseId = arguments.getInt("courseId");
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    loadArguments();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // the last argument is a mask of the arguments that take their default values
    EventLogger.INSTANCE.logEvent(getActivity().getApplicationContext(),
        ScreenName.CHAPTER_DETAILS.code, UserAction.BACK.code, ScreenName.CHAPTER_LIST.code, -1, this.courseId);

    super.onCancel(dialog);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity());

    // Runs before setContentView, because Android rejects requestFeature once content has been
    // added.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.setContentView(R.layout.cp_dialog__information_dialog);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    // Makes the window fill the screen instead of wrapping its content.
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    closeIconView = (TextView) dialog.findViewById(R.id.closeIconText);
    titleView = (TextView) dialog.findViewById(R.id.name);
    descriptionView = (TextView) dialog.findViewById(R.id.description);


    Typeface fontAwesome = AppUtils.loadIconFont(getActivity().getApplicationContext());
    this.closeIconView.setTypeface(fontAwesome);
    // This character only shows as an icon because the icon typeface was set on the view just
    // above.
    this.closeIconView.setText(String.valueOf('\uf00d'));
    this.closeIconView.setOnClickListener(new DialogCancelListener(this));

    // Category takes priority when both are present. With neither, the views keep whatever text
    // the layout gives them.
    if (category != null) {
      titleView.setText(category.name);
      descriptionView.setText(category.description);
    } else if (chapter != null) {
      titleView.setText(chapter.name);
      descriptionView.setText(chapter.description);
    }

    return dialog;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Below Marshmallow only this overload is called, so the arguments are loaded here. From
    // Marshmallow on, onAttach(Context) loads them and its super call reaches this method too, so
    // the check stops a second load.
    if (AppUtils.isPreMarshmallow()) {
      this.loadArguments();
    }
  }
}
