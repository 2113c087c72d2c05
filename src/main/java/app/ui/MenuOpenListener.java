/*
 * Posts a SpareEventTwo on the app bus and then shows the given popup menu, so subscribers receive
 * the event before the menu appears.
 */
package app.ui;

import android.view.View;
import android.widget.PopupMenu;

import app.event.AppBus;
import app.event.SpareEventTwo;

import obrirex.castalia.com.obrirex.customparts.G3TabActionBar;

/**
 * イベントを通知してからポップアップメニューを表示します。
 *
 */
public class MenuOpenListener implements View.OnClickListener {

    public final PopupMenu menu;

    public MenuOpenListener(G3TabActionBar core, PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        AppBus.bus.post(new SpareEventTwo());
        this.menu.show();
    }
}
