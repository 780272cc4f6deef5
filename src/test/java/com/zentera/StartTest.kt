/*
 * Launches with one full record and one eight-field record. It checks the theme, the time-of-day
 * greeting, the notification permission request, and that both records are listed in stored order.
 */
package com.zentera

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsGreetingAsksForNotificationsAndListsSavedHabits() {
        val icon = R.drawable.habit_water
        // The second record stops after isCompleted and must still load.
        prefs().edit().putString("habits_list", "1|Run|5 km|Daily|1|0|$icon|false|-1|-1;2|Read|Old record|Daily|3|1|$icon|false;").commit()

        val activity = launch()

        assertEquals(R.style.Theme_ZenteRa, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val greeting = activity.findViewById<TextView>(R.id.txtGreeting).text.toString()
        // Hours fall into bands: 5 to 11 is morning, 12 to 16 afternoon, 17 to 20 evening and the
        // rest night, so hour 4 expects "Good Night!".
        val expected = when (hour) { in 5..11 -> "Morning"; in 12..16 -> "Afternoon"; in 17..20 -> "Evening"; else -> "Night" }
        assertTrue(greeting, greeting.startsWith("Good $expected!"))
        // The last permission request must hold exactly this one permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        val rv = activity.findViewById<RecyclerView>(R.id.rvHabits)
        val names = (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtHabitName).text.toString()
        }
        assertEquals(listOf("Run", "Read"), names)
    }
}
