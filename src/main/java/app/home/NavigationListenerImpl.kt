package app.home

import android.os.Message
import app.common.DismissHandler
import app.navigation.HomeNavigator

/**
 * HomeFragment's navigator listener: once the navigator has moved on (or given up), the loading
 * dialog shown for "continue study" is dismissed through the handler.
 */
class NavigationListenerImpl(private val handler: DismissHandler) : HomeNavigator.NavigationListener {
    fun onNavigate() {
        handler.sendMessage(Message.obtain())
    }
}
