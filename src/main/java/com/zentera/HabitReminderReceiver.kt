/*
 * Turns a reminder broadcast into a notification: it makes sure the reminders channel exists, then
 * builds and posts a notification on that channel whose text names the habit from the intent.
 */
package com.zentera

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Gets the alarm that MainActivity.scheduleReminder sets and posts a notification naming the habit
 * from the extra "habit_name".
 */
class HabitReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val habitName = intent.getStringExtra("habit_name")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from Android 8 on; creating an existing one changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Habit reminders", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // setAutoCancel removes the notification once it is tapped; before Android 8 the builder
        // ignores the channel id.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notifications)
            .setContentTitle("Habit reminder")
            .setContentText("Time for $habitName")
            .setAutoCancel(true)
            .build()
        // The same id as the alarm's request code: one notification a habit name.
        manager.notify(habitName.hashCode(), notification)
    }

    companion object {
        /**
         * The channel and the builder both use this id; from Android 8 on, a notification whose
         * channel does not exist is not shown.
         */
        private const val CHANNEL_ID = "habit_reminders"
    }
}
