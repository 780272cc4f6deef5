/*
 * Checks bottom navigation and the statistics tab. The first test clicks each nav item and
 * compares every section's visibility and every nav item's tint. The second seeds the current
 * habits and three days of snapshots, opens statistics, and compares the totals, completion,
 * streak and the chart's private data array.
 */
package com.zentera

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @Test
    fun eachTabShowsItsSectionsHidesTheOthersAndHighlightsItsNavItem() {
        val activity = launch()
        val home = listOf(R.id.cardStreak, R.id.txtProgressTitle, R.id.txtProgressComplete, R.id.txtProgressPercent, R.id.progressBar, R.id.rvHabits)
        // Home shows all its sections, the list included, while the habits tab shows the list
        // alone.
        val sections = home + listOf(R.id.layoutStats, R.id.layoutCalendar)
        val tabs = listOf(
            Triple(R.id.navHabits, R.id.imgNavHabits to R.id.txtNavHabits, listOf(R.id.rvHabits)),
            Triple(R.id.navStats, R.id.imgNavStats to R.id.txtNavStats, listOf(R.id.layoutStats)),
            Triple(R.id.navCalendar, R.id.imgNavCalendar to R.id.txtNavCalendar, listOf(R.id.layoutCalendar)),
            Triple(R.id.navHome, R.id.imgNavHome to R.id.txtNavHome, home)
        )
        for ((nav, _, shown) in tabs) {
            activity.findViewById<View>(nav).performClick()
            for (id in sections) {
                assertEquals(if (id in shown) View.VISIBLE else View.GONE, activity.findViewById<View>(id).visibility)
            }
            for ((otherNav, item, _) in tabs) {
                val color = activity.getColor(if (otherNav == nav) R.color.accent_blue else R.color.text_gray)
                // PorterDuffColorFilter equality compares color and mode, so the selected item
                // must be tinted accent_blue with SRC_ATOP and the rest text_gray.
                assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), activity.findViewById<ImageView>(item.first).colorFilter)
                assertEquals(color, activity.findViewById<TextView>(item.second).currentTextColor)
            }
        }
    }

    @Test
    fun statisticsComeFromTheHabitsAndTheDailySnapshots() {
        val done = "1|Run|5 km|Daily|1|0|${R.drawable.habit_workout}|true|-1|-1;"
        val reached = "2|Read|20 pages|Daily|3|3|${R.drawable.habit_book}|false|-1|-1;"
        // Done by isCompleted, done by progress reaching the target, and not done; with all three,
        // two of three gives 200/3, about 66.67 percent.
        val open = "3|Sleep|8 h|Daily|1|0|${R.drawable.habit_sleep}|false|-1|-1;"
        val sdf = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
        val day = Calendar.getInstance()
        val rateOf = mutableMapOf(sdf.format(day.time) to 100f)
        // Today (no snapshot yet: the current habits) and the two days before are perfect, three
        // days ago is not; older days have no snapshot.
        for ((snapshot, rate) in listOf(done + reached to 100f, done + reached to 100f, done + reached + open to 200f / 3)) {
            day.add(Calendar.DAY_OF_MONTH, -1)
            rateOf[sdf.format(day.time)] = rate
            prefs().edit().putString("habits_${sdf.format(day.time)}", snapshot).commit()
        }
        prefs().edit().putString("habits_list", done + reached).commit()

        val activity = launch()
        activity.findViewById<View>(R.id.navStats).performClick()

        assertEquals("2", activity.findViewById<TextView>(R.id.txtStatTotalHabits).text.toString())
        assertEquals("100%", activity.findViewById<TextView>(R.id.txtStatCompletion).text.toString())
        // Today and the two days before are perfect and three days ago is not, so the streak stops
        // at 3.
        assertEquals("3 Days", activity.findViewById<TextView>(R.id.txtStatStreak).text.toString())

        val monday = Calendar.getInstance()
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, -1)
        // Each entry formats the date, then steps a day forward; days with no known rate, later
        // days of this week included, expect 0. If today is Tuesday, only Monday and Tuesday are
        // 100, since the older seeds fall in last week.
        val expected = FloatArray(7) { rateOf[sdf.format(monday.time).also { monday.add(Calendar.DAY_OF_MONTH, 1) }] ?: 0f }
        val chart = activity.findViewById<WeeklyChartView>(R.id.weeklyChartView)
        // The 0.01 tolerance absorbs float rounding in 200/3.
        assertArrayEquals(expected, ReflectionHelpers.getField(chart, "data"), 0.01f)
    }
}
