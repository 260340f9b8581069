/*
 * Moves a Service into the foreground with an ongoing low-importance notification on a channel
 * named after the service class, creating the channel on first use. On versions below O both
 * createAndShowForegroundNotification and stopForegroundNotification do nothing, so they act as a
 * matched pair there.
 */
package com.bravofen.launcherguard.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.bravofen.launcherguard.R

fun createAndShowForegroundNotification(service: Service, notificationId: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        /* this is for starting this service on a Foreground. */
        val channelId = "${service.packageName}.notification.${service.javaClass.simpleName}"
        // Low importance shows the notification without sound.
        val importance = NotificationManager.IMPORTANCE_LOW
        val notificationBuilder = getNotificationBuilder(service, channelId, importance)
        notificationBuilder
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification_service)
            .setContentTitle(service.javaClass.simpleName)
        // The notification id is the caller's and is needed again by anything that updates this
        // notification.
        service.startForeground(notificationId, notificationBuilder.build())
    }
}

fun stopForegroundNotification(service: Service) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // true also removes the notification.
        service.stopForeground(true)
    }
}

private fun getNotificationBuilder(service: Service, channelId: String, importance: Int): NotificationCompat.Builder {
    val builder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel must exist before notifications are posted to it from O on.
        prepareChannel(service, channelId, importance)
        NotificationCompat.Builder(service.applicationContext, channelId)
    } else {
        NotificationCompat.Builder(service.applicationContext)
    }
    return builder
}

// Creates the notification channel if it does not exist yet
@RequiresApi(api = Build.VERSION_CODES.O)
private fun prepareChannel(service: Service, id: String, importance: Int) {
    val appName = service.getString(R.string.app_name)
    val description = service.javaClass.simpleName
    val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Created once per id; later calls keep the channel's existing settings.
    if (notificationManager.getNotificationChannel(id) == null) {
        val channel = NotificationChannel(id, appName, importance)
        channel.description = description
        channel.enableLights(true)
        channel.lightColor = Color.RED
        notificationManager.createNotificationChannel(channel)
    }
}
