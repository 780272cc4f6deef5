/*
 * Drives the calendar tab of a launched MainActivity. It seeds per-day habit snapshots in the
 * shared preferences, picks dates through the calendar's own listener, and checks the read-only
 * history list, the perfect-day badge and the note kept for each date.
 */
package com.zentera

import android.view.View
import android.widget.CalendarView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    /**
     * Lazy, so a test can seed the preferences first; the activity starts on first use.
     */
    private val activity by lazy { launch() }

    private fun openCalendar() {
        activity.findViewById<View>(R.id.navCalendar).performClick()
        idle()
    }

    /** Picks a date as a tap on the calendar does: through its date listener. */
    private fun pick(year: Int, month: Int, day: Int) {
        val calendarView = activity.findViewById<CalendarView>(R.id.calendarView)
        // mDelegate and mOnDateChangeListener are CalendarView internals; calling the stored
        // listener reaches the activity's handler without laying out and tapping the month grid.
        val delegate = ReflectionHelpers.getField<Any>(calendarView, "mDelegate")
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(delegate, "mOnDateChangeListener")
            .onSelectedDayChange(calendarView, year, month, day)
        idle()
    }

    private fun note() = activity.findViewById<EditText>(R.id.etDailyNote)

    @Test
    fun pickingADateShowsItsHabitsReadOnlyAndThePerfectDayBadgeOnlyWhenAllWereDone() {
        val icon = R.drawable.habit_workout
        prefs().edit()
            .putString("habits_2026_03_10", "1|Run|5 km|Daily|1|0|$icon|true|-1|-1;2|Read|20 pages|Daily|3|3|$icon|false|-1|-1;")
            .putString("habits_2026_03_11", "1|Run|5 km|Daily|1|0|$icon|true|-1|-1;2|Read|20 pages|Daily|3|2|$icon|false|-1|-1;")
            .commit()
        openCalendar()
        val history = activity.findViewById<RecyclerView>(R.id.rvCalendarHistory)
        val badge = activity.findViewById<TextView>(R.id.txtPerfectDay)

        // CalendarView months count from 0, so month 2 here matches the 03 in the stored keys. Run
        // is done by isCompleted and Read by 3 of 3, so the badge shows.
        pick(2026, 2, 10)
        assertEquals(2, history.adapter!!.itemCount)
        assertEquals("Read", history.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.txtHabitName).text)
        assertEquals(View.VISIBLE, badge.visibility)
        // A tap on the row and on its status icon must open no dialog and must leave the stored
        // snapshot as it was.
        history.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgStatus).performClick()
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("1|Run|5 km|Daily|1|0|$icon|true|-1|-1;2|Read|20 pages|Daily|3|3|$icon|false|-1|-1;", prefs().getString("habits_2026_03_10", ""))

        pick(2026, 2, 11)
        assertEquals(2, history.adapter!!.itemCount)
        // Read at 2 of 3 is not done, so this day is not perfect.
        assertEquals(View.GONE, badge.visibility)

        pick(2026, 2, 12)
        assertEquals(0, history.adapter!!.itemCount)
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun aNoteIsSavedUnderThePickedDateOnlyHoweverOftenTheTabIsOpened() {
        openCalendar()
        pick(2026, 2, 10)
        note().setText("Ran in the rain")
        pick(2026, 2, 11)
        assertEquals("", note().text.toString())
        pick(2026, 2, 10)
        assertEquals("Ran in the rain", note().text.toString())

        // Leaving and reopening the tab must not carry the earlier date over, so the note typed
        // now stays out of that date's key.
        activity.findViewById<View>(R.id.navHome).performClick()
        openCalendar()
        note().setText("Today's note")
        assertEquals("Ran in the rain", prefs().getString("note_2026_03_10", null))
        pick(2026, 2, 10)
        assertEquals("Ran in the rain", note().text.toString())
    }
}
