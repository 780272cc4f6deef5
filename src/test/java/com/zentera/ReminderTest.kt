/*
 * Follows a reminder from the habit dialog to a posted notification. It sets a time with the
 * TimePickerDialog, saves, and reads the single alarm from Robolectric's AlarmManager shadow. Then
 * it fires that alarm's PendingIntent so HabitReminderReceiver posts the notification.
 */
package com.zentera

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val activity by lazy { launch() }

    /**
     * Opens the picker from the habit dialog, sets the time, presses OK and checks the zero-padded
     * label: 7 and 5 show as "07:05".
     */
    private fun setReminder(dialog: android.app.Dialog, hour: Int, minute: Int) {
        dialog.findViewById<View>(R.id.btnSetReminder).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(String.format("%02d:%02d", hour, minute), dialog.findViewById<TextView>(R.id.txtReminderTime).text.toString())
    }

    /** The next time the clock shows hour:minute, as scheduleReminder computes it. */
    private fun next(hoursFromNow: Int) = Calendar.getInstance().apply {
        add(Calendar.HOUR_OF_DAY, hoursFromNow)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // An hour back has already passed today, so the next such time is tomorrow: at 10:30:45,
        // next(-1) gives 09:30:00 the following day. Minutes stay those of now.
        if (hoursFromNow < 0) add(Calendar.DAY_OF_MONTH, 1)
    }

    @Test
    fun addingAndEditingAReminderLeavesOneAlarmWhoseBroadcastPostsTheNotification() {
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        activity.findViewById<View>(R.id.fabAdd).performClick()
        idle()
        val add = ShadowDialog.getLatestDialog()
        add.findViewById<EditText>(R.id.etHabitName).setText("Stretch")
        val earlier = next(-1)
        setReminder(add, earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE))
        add.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        // The alarm is set for the next occurrence, not for a time already past today.
        assertEquals(earlier.timeInMillis, alarms.scheduledAlarms.single().triggerAtTime)

        activity.findViewById<RecyclerView>(R.id.rvHabits).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val edit = ShadowDialog.getLatestDialog()
        val later = next(2)
        setReminder(edit, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE))
        edit.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        // single() shows that editing replaced the alarm rather than adding a second one.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(later.timeInMillis, alarm.triggerAtTime)
        // After the isCompleted field, the record holds only the reminder hour and minute.
        assertEquals("|${later.get(Calendar.HOUR_OF_DAY)}|${later.get(Calendar.MINUTE)};",
            prefs().getString("habits_list", "")!!.substringAfter("|false"))

        // Sending the PendingIntent delivers the broadcast, and idle() runs the receiver.
        alarm.operation!!.send()
        idle()
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Time for Stretch", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The channel the notification names must exist in the manager.
        assertEquals(notification.channelId, manager.getNotificationChannel(notification.channelId).id)
    }
}
