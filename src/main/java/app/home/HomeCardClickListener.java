/*
 * Opens the study card screen for one lesson when clicked, through the binder's fragment, passing
 * its course, section id, section and card with the final flag false.
 */
package app.home;

import android.view.View;

import app.courses.model.Lesson;

public class HomeCardClickListener implements View.OnClickListener {
  public final HomeCardBinder binder;
  public final Lesson item;

  public HomeCardClickListener(HomeCardBinder binder, Lesson item) {
    this.binder = binder;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    HomeFragment.openStudyCardActivity(binder.fragment,
        item.courseId, item.section.id, item.section, item.card, false);
  }
}
