/*
 * Implements HomeFragment.HomeListener and only keeps the home activity it was built with.
 */
package app.home;

import obrirex.castalia.com.obrirex.G3HomeActivity;

public class HomeTabListener implements app.home.HomeFragment.HomeListener {

    public final G3HomeActivity activity;

    public HomeTabListener(G3HomeActivity activity) {
        this.activity = activity;
    }
}
