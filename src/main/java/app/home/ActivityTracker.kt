/*
 * Tracks activity lifecycle for the whole app as one shared callback object: it keeps a list of
 * created but not yet destroyed activities, counts how many are started and resumed, and remembers
 * the last resumed activity. The started count moving from 0 to 1, and back from 1 to 0, marks the
 * app entering and leaving the foreground. At those two moments the activity is checked for a
 * study card id and the tracking gate is queried. All state lives in mutable fields that start at
 * zero, so any lifecycle events delivered before this object receives callbacks would skew the
 * counts.
 */
package app.home

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.courses.model.Card
import app.navigation.StudyCardNavigator
import app.study.nav.event.TrackingGate
import obrirex.castalia.com.obrirex.StudyCardActivityNeo

object ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onStart and onStop; the foreground checks run only when it
     * passes through 0.
     */
    var startedCount = 0
    var resumedCount = 0
    var currentActivity: Activity? = null
    /**
     * Holds strong references until onActivityDestroyed removes them; a null activity is never
     * added.
     */
    val activities = java.util.ArrayList<Activity>()

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activity?.let {
            activities.add(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        activity?.let {
            activities.remove(activity)
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        resumedCount--
    }

    override fun onActivityResumed(activity: Activity?) {
        resumedCount++
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity?) {
        startedCount++
        if (startedCount == 1) {
            if (activity != null) {
                var cardOptions: Int? = null
                if (activity is StudyCardActivityNeo) {
                    val params = activity.parameters
                    if (params is StudyCardNavigator.NavigationParams) {
                        val card = params.studyCard
                        if (card is Card) {
                            cardOptions = card.id
                        }
                    }
                }

                if (TrackingGate.isTrackingEnabled()) {

                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        startedCount--
        if (startedCount == 0) {
            if (activity != null) {
                var cardOptions: Int? = null
                if (activity is StudyCardActivityNeo) {
                    val params = activity.parameters
                    if (params is StudyCardNavigator.NavigationParams) {
                        val card = params.studyCard
                        if (card is Card) {
                            cardOptions = card.id
                        }
                    }
                }

                if (TrackingGate.isTrackingEnabled()) {

                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }
}
