/*
 * Handles the two child actions of the start-study floating button. Each first shows the shared
 * static loading dialog under the tag "transition_progress", then either loads the next learning
 * item or opens the course parent through the fragment's pager.
 */
package app.home;

import android.app.DialogFragment;
import android.view.View;

import obrirex.castalia.com.obrirex.customparts.home.StartStudyFAB;

public class StartStudyClickListener implements StartStudyFAB.ChildFabClickListener {
  public final HomeFragment fragment;

  public StartStudyClickListener(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onContinueStudyClick(View view) {
    DialogFragment loadingDialog = HomeFragment.loadingDialog;
    // Showing a DialogFragment that is already added throws, so the dialog is shown only if it
    // exists and is not yet added.
    if (loadingDialog != null && !loadingDialog.isAdded()) {
      HomeFragment.loadingDialog.show(fragment.getFragmentManager(), "transition_progress");
    }

    fragment.loadNextLearning();
  }

  @Override
  public void onCourseListClick(View v) {
    DialogFragment loadingDialog = HomeFragment.loadingDialog;
    if (loadingDialog != null && !loadingDialog.isAdded()) {
      HomeFragment.loadingDialog.show(fragment.getFragmentManager(), "transition_progress");
    }

    fragment.pager.openCourseParent();
  }
}
