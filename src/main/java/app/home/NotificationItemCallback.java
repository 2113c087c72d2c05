/*
 * Implements RankingAdapter.RankingListener and only stores the in-course ranking fragment it was
 * created with.
 */
package app.home;

import app.ui.adapters.RankingAdapter;

public class NotificationItemCallback implements RankingAdapter.RankingListener {
    public final InCourseRankingFragment controller;
    public NotificationItemCallback (final InCourseRankingFragment controller) { this.controller = controller; }
}
