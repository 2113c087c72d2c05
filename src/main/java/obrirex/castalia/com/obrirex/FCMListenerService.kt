/*
 * Turns an incoming push into a single system notification that opens _0000_LaunchActivity with
 * the push's type and, for comment pushes, an action id. onMessageReceived reads the alert text
 * and act_id from the data payload and takes the type from the message type. It calls
 * showNotification only when the same login check as onNewToken passes.
 */
package obrirex.castalia.com.obrirex

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.preference.PreferenceManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.prefs.getApiToken

import androidx.core.app.NotificationCompat

import mn.bagshiintuslah800.bagshiin_tuslah.R

// Also gets the new tokens: Android hands the messaging events to one service only.
class FCMListenerService : FCMInstanceIDListenerService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage != null) {
            remoteMessage.from
            val data = remoteMessage.data
            val alert = data["alert"] ?: ""
            val final_type = remoteMessage.messageType ?: ""
            // Only a "comment" type, matched ignoring case, reads act_id: "Comment" with act_id
            // "42" gives 42, a missing act_id gives -1, and other types always give -1; a
            // non-numeric act_id makes toInt throw.
            val actionId = if (final_type.equals("comment", true)) (data["act_id"] ?: "-1").toInt() else -1
            val settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            if (settings.getInt("player_id", -1) > 0) {
                if (!com.google.common.base.Strings.isNullOrEmpty(settings.getApiToken())) {
                    showNotification(alert,final_type,actionId);
                }
            }
        }
    }

    fun showNotification(msg: String, type:String, actionId:Int) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intentToStart = Intent(applicationContext, _0000_LaunchActivity::class.java)
        intentToStart.putExtra("is_from_push", true)
        intentToStart.putExtra("push_type", type)
        intentToStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (type.equals("comment", true))
            intentToStart.putExtra("action_id", actionId)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the latest push's
        // extras overwrite those of any earlier pending one.
        val contentIntent = PendingIntent.getActivity(applicationContext, 0, intentToStart, PendingIntent.FLAG_UPDATE_CURRENT)

        val qmsNotificationCompat = NotificationCompat.Builder(this)
        qmsNotificationCompat.setSmallIcon(R.drawable.notification_icon)

        val noticeBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        qmsNotificationCompat.setLargeIcon(noticeBitmap)
        qmsNotificationCompat.setContentTitle(getText(R.string.app_name))

        qmsNotificationCompat.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)

        qmsNotificationCompat.setAutoCancel(true)
        qmsNotificationCompat.setContentText(msg)
        qmsNotificationCompat.setContentIntent(contentIntent)

        val nfctn = qmsNotificationCompat.build()

        // The fixed id 1 means each new push replaces the notification already shown rather than
        // adding another.
        nm.notify(1, nfctn)

    }
}
