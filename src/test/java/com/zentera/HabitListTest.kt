/*
 * Checks the home list's add, edit, toggle and delete flows on a launched MainActivity. Each test
 * seeds "habits_list" in the shared preferences and launches. It then works the list and its
 * dialogs by clicks and main-looper runs, and compares the rows and the stored string. A record is
 * id|name|description|type|target|progress|icon|isCompleted|reminderHour|reminderMinute, ended by
 * ";".
 */
package com.zentera

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HabitListTest {
    private lateinit var activity: MainActivity
    private val workout = R.drawable.habit_workout
    private val book = R.drawable.habit_book

    /**
     * The list is written before launch because the activity reads it at start; the default empty
     * string means no habits.
     */
    private fun start(list: String = "") {
        prefs().edit().putString("habits_list", list).commit()
        activity = launch()
    }

    private fun rows() = activity.findViewById<RecyclerView>(R.id.rvHabits)

    /**
     * Only positions that RecyclerView has bound have a holder; a missing one fails the test
     * through !!.
     */
    private fun row(position: Int) = rows().findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun saved() = prefs().getString("habits_list", "")!!

    /**
     * Sets the name and target and presses save; idle() then runs whatever the press left queued
     * on the main looper.
     */
    private fun fillAndPress(dialog: Dialog, name: String, target: String) {
        dialog.findViewById<EditText>(R.id.etHabitName).setText(name)
        dialog.findViewById<EditText>(R.id.etHabitTarget).setText(target)
        dialog.findViewById<View>(R.id.btnAdd).performClick()
        idle()
    }

    private fun openAddDialog(): Dialog {
        activity.findViewById<View>(R.id.fabAdd).performClick()
        idle()
        // The most recently shown dialog, which is the one the button just opened.
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Robolectric records the resource id a drawable was made from, so the icon compares directly
     * with R.drawable ids.
     */
    private fun statusIcon(position: Int) =
        shadowOf(row(position).findViewById<ImageView>(R.id.imgStatus).drawable).createdFromResId

    @Test
    fun addPutsTheRowInTheListAndSavesItButABlankNameSavesNothing() {
        start()
        val first = openAddDialog()
        assertEquals("Add Habit", text(first.window!!.decorView, R.id.txtDialogTitle))
        // An empty target saves as 1 with progress 0, and the habit gets the workout icon, the
        // Daily type and an empty description, as the stored string below shows.
        fillAndPress(first, "Run", "")
        assertFalse(first.isShowing)

        val second = openAddDialog()
        second.findViewById<EditText>(R.id.etHabitDesc).setText("20 pages")
        second.findViewById<View>(R.id.imgSelectBook).performClick()
        // Ids count up from 1 in the order habits are added; tapping the book image selects that
        // icon.
        fillAndPress(second, "Read", "3")

        assertEquals(2, rows().adapter!!.itemCount)
        assertEquals("Read", text(row(1), R.id.txtHabitName))
        assertEquals("0/3", text(row(1), R.id.txtProgress))
        assertEquals("", text(row(0), R.id.txtProgress))
        assertEquals("1|Run||Daily|1|0|$workout|false|-1|-1;2|Read|20 pages|Daily|3|0|$book|false|-1|-1;", saved())

        val blank = openAddDialog()
        // A blank name keeps the dialog open and saves nothing, and so does a target above Int's
        // 2147483647 limit.
        fillAndPress(blank, "   ", "2")
        assertTrue(blank.isShowing)
        fillAndPress(blank, "Walk", "99999999999")
        assertTrue(blank.isShowing)
        assertEquals(2, rows().adapter!!.itemCount)
        // Splitting on ";" leaves an empty piece after the last record, so that piece is dropped
        // before counting.
        assertEquals(2, saved().split(";").filter { it.isNotEmpty() }.size)
    }

    @Test
    fun editOpensTheFilledDialogAndSaveUpdatesTheRowAndTheStorage() {
        start("1|Run|5 km|Daily|1|0|$workout|true|-1|-1;2|Read|20 pages|Daily|3|1|$book|false|-1|-1;")
        row(1).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Edit Habit", text(dialog.window!!.decorView, R.id.txtDialogTitle))
        assertEquals("Read", dialog.findViewById<EditText>(R.id.etHabitName).text.toString())
        assertEquals("3", dialog.findViewById<EditText>(R.id.etHabitTarget).text.toString())
        val highlight = activity.getColor(R.color.accent_blue)
        // The chosen icon's background is accent_blue, and the others have color 0.
        assertEquals(highlight, (dialog.findViewById<View>(R.id.imgSelectBook).background as ColorDrawable).color)
        assertEquals(0, (dialog.findViewById<View>(R.id.imgSelectWorkout).background as ColorDrawable).color)

        fillAndPress(dialog, "Read more", "99999999999")
        assertTrue(dialog.isShowing)
        // Changing the target keeps progress, so 1 of 3 becomes 1 of 5.
        fillAndPress(dialog, "Read more", "5")

        assertFalse(dialog.isShowing)
        assertEquals("Read more", text(row(1), R.id.txtHabitName))
        assertEquals("1/5", text(row(1), R.id.txtProgress))
        assertTrue(saved().endsWith(";2|Read more|20 pages|Daily|5|1|$book|false|-1|-1;"))

        // A done habit whose target is raised above 1 starts that target undone.
        row(0).performClick()
        idle()
        fillAndPress(ShadowDialog.getLatestDialog(), "Run", "2")
        assertEquals(R.drawable.ic_circle_pending, statusIcon(0))
        assertTrue(saved().startsWith("1|Run|5 km|Daily|2|0|$workout|false|"))
    }

    @Test
    fun toggleFlipsDoneForTargetOneAndStepsProgressForHigherTargets() {
        start("1|Run|5 km|Daily|1|0|$workout|false|-1|-1;2|Read|20 pages|Daily|3|0|$book|false|-1|-1;")
        val toggle = { position: Int -> row(position).findViewById<View>(R.id.imgStatus).performClick(); idle() }

        // At target 1 each tap flips isCompleted and leaves progress at 0.
        toggle(0)
        assertEquals(R.drawable.ic_check, statusIcon(0))
        assertTrue(saved().startsWith("1|Run|5 km|Daily|1|0|$workout|true|"))
        toggle(0)
        assertEquals(R.drawable.ic_circle_pending, statusIcon(0))
        assertTrue(saved().startsWith("1|Run|5 km|Daily|1|0|$workout|false|"))

        // Target 3 counts up one per tap and wraps from 3 back to 0. isCompleted stays false
        // throughout, and the check shows only at 3/3 through isDone. expected[0] is the progress
        // digit in the record.
        for (expected in listOf("1/3", "2/3", "3/3", "0/3")) {
            toggle(1)
            assertEquals(expected, text(row(1), R.id.txtProgress))
            assertEquals(if (expected == "3/3") R.drawable.ic_check else R.drawable.ic_circle_pending, statusIcon(1))
            assertTrue(saved().contains("|Daily|3|${expected[0]}|$book|false|"))
        }
    }

    @Test
    fun deleteAsksFirstThenRemovesOnDeleteAndKeepsOnCancel() {
        start("1|Run|5 km|Daily|1|0|$workout|false|-1|-1;2|Read|20 pages|Daily|3|0|$book|false|-1|-1;")
        val askToDelete = { position: Int ->
            row(position).performLongClick()
            idle()
            ShadowDialog.getLatestDialog() as AlertDialog
        }

        val cancel = askToDelete(0)
        // The long press asks first and names the habit; Cancel keeps both rows.
        assertEquals("Are you sure you want to delete 'Run'?", text(cancel.window!!.decorView, android.R.id.message))
        cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(2, rows().adapter!!.itemCount)

        askToDelete(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, rows().adapter!!.itemCount)
        assertEquals("Read", text(row(0), R.id.txtHabitName))
        // The remaining record keeps id 2, so deleting does not renumber.
        assertEquals("2|Read|20 pages|Daily|3|0|$book|false|-1|-1;", saved())
    }

    @Test
    fun habitsSurviveARestartAndEveryChangeWritesTodaysSnapshot() {
        start()
        fillAndPress(openAddDialog(), "Run", "")
        // The new launch must rebuild the list from storage alone.
        activity.finish()

        activity = launch()
        assertEquals("Run", text(row(0), R.id.txtHabitName))
        // This uses the same yyyy_MM_dd pattern as the snapshot keys, and today's snapshot must
        // equal the saved list.
        val today = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(Date())
        assertEquals(saved(), prefs().getString("habits_$today", null))
    }
}
