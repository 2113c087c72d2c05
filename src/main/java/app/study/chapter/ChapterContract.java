/*
 * Declares an empty interface that ChapterCardBinder and ChapterPresenter implement.
 */
package app.study.chapter;

public interface ChapterContract {

}
