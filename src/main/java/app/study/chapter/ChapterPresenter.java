/*
 * Presenter whose constructor ignores its HomeFragment argument and whose methods have empty
 * bodies.
 */
package app.study.chapter;

import app.home.HomeFragment;

public class ChapterPresenter implements ChapterContract{

    public ChapterPresenter(HomeFragment courseSummaryFragment) {

    }

    public void loadChapters() {

    }

    public void showTestSet() {

    }

    public void refresh() {

    }
}
