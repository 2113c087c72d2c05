/*
 * Keeps the notification list fragment as owner for the adapter's listener; the class body adds
 * nothing else.
 */
package app.home;

import app.ui.adapters.NotificationAdapter;

public class CardListListener implements NotificationAdapter.NotificationListener {

    public final NotificationListFragment owner;

    public CardListListener(NotificationListFragment owner) {
        this.owner = owner;
    }

}
