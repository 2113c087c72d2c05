/*
 * Reuses _029_ScReorderNeo unchanged, re-declaring its three bus handlers with @Subscribe and
 * delegating each to super, since Otto only finds @Subscribe methods declared on the registered
 * class itself.
 */
package obrirex.castalia.com.obrirex;

import app.event.CardMenuAction;
import app.event.NavigationTarget;
import app.event.StudyCardFinishEvent;

import com.squareup.otto.Subscribe;

public class _026_FillBlankChoice extends _029_ScReorderNeo{
    @Subscribe
    @Override
    public void onFinishEvent(StudyCardFinishEvent event) {
        super.onFinishEvent(event);
    }

    @Subscribe
    @Override
    public void subscribeHeaderEvent(CardMenuAction menuAction){
        super.subscribeHeaderEvent(menuAction);
    }

    @Subscribe
    @Override
    public void subscribeSignBoardEvent(NavigationTarget event) {
        super.subscribeSignBoardEvent(event);
    }
}
