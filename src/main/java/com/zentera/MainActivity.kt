/*
 * Runs a habit tracker's single screen: it keeps an in-memory habit list, shows it through
 * HabitAdapter, and stores it in the "habit_prefs" SharedPreferences as one delimited string.
 * Every change to the list goes through the same steps: change habits, notify habitAdapter, then
 * call saveHabits, which also writes a per-date snapshot under "habits_yyyy_MM_dd". The Stats and
 * Calendar tabs read those snapshots back through loadHabitsForDate to compute a streak, a
 * Monday-to-Sunday chart and a per-day history. Reminders are one-shot AlarmManager broadcasts to
 * HabitReminderReceiver, keyed by the hash of the habit name, so rescheduling and cancelling must
 * use the same name.
 */
package com.zentera

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CalendarView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Each tab click only toggles the visibility of views in one layout, so all four sections stay
 * alive and keep their state while hidden.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before loadHabits runs, because loadHabits calls notifyDataSetChanged
     * on it; calling loadHabits earlier would throw on the uninitialized property.
     */
    private lateinit var habitAdapter: HabitAdapter
    /**
     * The one list passed to habitAdapter; every method here that changes it follows with a notify
     * call on habitAdapter and then saveHabits, in that order.
     */
    private val habits = mutableListOf<Habit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        
        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the status or navigation bar; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Request Notification Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, posting the reminder notifications needs this runtime
            // permission; it is requested on every onCreate with request code 101.
            requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 101)
        }

        val rvHabits = findViewById<RecyclerView>(R.id.rvHabits)
        rvHabits.layoutManager = LinearLayoutManager(this)
        // The callbacks route row actions back into this activity, so the dialogs and the saving
        // stay here and not in the adapter.
        habitAdapter = HabitAdapter(
            habits, 
            onEdit = { habit -> showEditHabitDialog(habit) }, 
            onToggle = { habit -> toggleHabitCompletion(habit) },
            onDelete = { habit -> showDeleteConfirmationDialog(habit) }
        )
        rvHabits.adapter = habitAdapter

        // Load saved habits from local storage
        loadHabits()

        // Set dynamic greeting based on current time
        val txtGreeting = findViewById<TextView>(R.id.txtGreeting)
        // Hour of day from 0 to 23, so for example 4 falls to the else branch and shows the night
        // greeting, and 12 starts the afternoon.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val greeting = when (hour) {
            in 5..11 -> "Good Morning! ☀️"
            in 12..16 -> "Good Afternoon! 🌤️"
            in 17..20 -> "Good Evening! 🌆"
            else -> "Good Night! 🌙"
        }
        txtGreeting.text = greeting

        // Navigation Tabs logic
        val navHome = findViewById<android.view.View>(R.id.navHome)
        val navHabits = findViewById<android.view.View>(R.id.navHabits)
        val navStats = findViewById<android.view.View>(R.id.navStats)
        val navCalendar = findViewById<android.view.View>(R.id.navCalendar)

        val imgNavHome = findViewById<ImageView>(R.id.imgNavHome)
        val txtNavHome = findViewById<TextView>(R.id.txtNavHome)
        val imgNavHabits = findViewById<ImageView>(R.id.imgNavHabits)
        val txtNavHabits = findViewById<TextView>(R.id.txtNavHabits)
        val imgNavStats = findViewById<ImageView>(R.id.imgNavStats)
        val txtNavStats = findViewById<TextView>(R.id.txtNavStats)
        val imgNavCalendar = findViewById<ImageView>(R.id.imgNavCalendar)
        val txtNavCalendar = findViewById<TextView>(R.id.txtNavCalendar)

        val cardStreak = findViewById<android.view.View>(R.id.cardStreak)
        val txtProgressTitle = findViewById<android.view.View>(R.id.txtProgressTitle)
        val txtProgressComplete = findViewById<android.view.View>(R.id.txtProgressComplete)
        val txtProgressPercent = findViewById<android.view.View>(R.id.txtProgressPercent)
        val progressBar = findViewById<android.view.View>(R.id.progressBar)
        
        val layoutStats = findViewById<android.view.View>(R.id.layoutStats)
        val layoutCalendar = findViewById<android.view.View>(R.id.layoutCalendar)
        val txtStatTotalHabits = findViewById<TextView>(R.id.txtStatTotalHabits)
        val txtStatCompletion = findViewById<TextView>(R.id.txtStatCompletion)
        val txtStatStreak = findViewById<TextView>(R.id.txtStatStreak)

        // Home shows the progress card, the progress texts and bar, and the habit list; the other
        // three handlers set the same eight views, so a view added to one section has to be
        // handled in all four.
        navHome.setOnClickListener {
            cardStreak.visibility = android.view.View.VISIBLE
            txtProgressTitle.visibility = android.view.View.VISIBLE
            txtProgressComplete.visibility = android.view.View.VISIBLE
            txtProgressPercent.visibility = android.view.View.VISIBLE
            progressBar.visibility = android.view.View.VISIBLE
            rvHabits.visibility = android.view.View.VISIBLE
            layoutStats.visibility = android.view.View.GONE
            layoutCalendar.visibility = android.view.View.GONE

            // The selected tab is tinted accent_blue and the other three text_gray; every handler
            // repaints all eight icons and labels, so no tint from a previous tab is left behind.
            imgNavHome.setColorFilter(resources.getColor(R.color.accent_blue))
            txtNavHome.setTextColor(resources.getColor(R.color.accent_blue))
            imgNavHabits.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavHabits.setTextColor(resources.getColor(R.color.text_gray))
            imgNavStats.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavStats.setTextColor(resources.getColor(R.color.text_gray))
            imgNavCalendar.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavCalendar.setTextColor(resources.getColor(R.color.text_gray))
        }

        // The Habits tab shows only the list, hiding the progress summary above it.
        navHabits.setOnClickListener {
            cardStreak.visibility = android.view.View.GONE
            txtProgressTitle.visibility = android.view.View.GONE
            txtProgressComplete.visibility = android.view.View.GONE
            txtProgressPercent.visibility = android.view.View.GONE
            progressBar.visibility = android.view.View.GONE
            rvHabits.visibility = android.view.View.VISIBLE
            layoutStats.visibility = android.view.View.GONE
            layoutCalendar.visibility = android.view.View.GONE

            imgNavHome.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavHome.setTextColor(resources.getColor(R.color.text_gray))
            imgNavHabits.setColorFilter(resources.getColor(R.color.accent_blue))
            txtNavHabits.setTextColor(resources.getColor(R.color.accent_blue))
            imgNavStats.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavStats.setTextColor(resources.getColor(R.color.text_gray))
            imgNavCalendar.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavCalendar.setTextColor(resources.getColor(R.color.text_gray))
        }

        // Statistics are recomputed on every click of this tab, so they reflect the list as it is
        // at that moment.
        navStats.setOnClickListener {
            cardStreak.visibility = android.view.View.GONE
            txtProgressTitle.visibility = android.view.View.GONE
            txtProgressComplete.visibility = android.view.View.GONE
            txtProgressPercent.visibility = android.view.View.GONE
            progressBar.visibility = android.view.View.GONE
            rvHabits.visibility = android.view.View.GONE
            layoutStats.visibility = android.view.View.VISIBLE
            layoutCalendar.visibility = android.view.View.GONE

            // Sync statistics
            val totalHabits = habits.size
            // Counts today's completed habits from the live list, by isDone, not from the stored
            // snapshot.
            var completedCount = 0
            for (habit in habits) {
                if (isDone(habit)) {
                    completedCount++
                }
            }
            // Integer percent, truncated: with 2 of 3 habits done, 2 / 3 × 100 = 66.67 becomes 66.
            // An empty list gives 0, avoiding a division by zero.
            val completionRate = if (totalHabits > 0) (completedCount.toFloat() / totalHabits * 100).toInt() else 0
            
            txtStatTotalHabits.text = totalHabits.toString()
            txtStatCompletion.text = "$completionRate%"
            // The streak counts the perfect days, by the calendar's rule, back from today.
            val sdf = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
            val streakDay = Calendar.getInstance()
            var streak = 0
            // For today, loadHabitsForDate falls back to the live list when no snapshot exists.
            // The loop stops at the first day that is not perfect, and a day with no snapshot
            // counts as empty, which isPerfectDay rejects, so the loop always ends. Example: today
            // and yesterday all done, the day before without a snapshot, gives 2. If today is not
            // perfect the streak is 0 even when yesterday was.
            while (isPerfectDay(loadHabitsForDate(sdf.format(streakDay.time)))) {
                streak++
                streakDay.add(Calendar.DAY_OF_MONTH, -1)
            }
            txtStatStreak.text = "$streak Days"

            val weeklyChartView = findViewById<WeeklyChartView>(R.id.weeklyChartView)
            
            val calendar = Calendar.getInstance()
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; this turns it into a
            // Monday-first index: Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
            val todayIndex = if (dayOfWeek == Calendar.SUNDAY) 6 else dayOfWeek - 2
            // Index 0 is Monday and 6 is Sunday. Each day this week gets its snapshot's completion
            // rate, 0 without one; today's entry is then set from the current habits.
            calendar.add(Calendar.DAY_OF_MONTH, -todayIndex)
            // The initializer runs once for each index 0 to 6, in order, and moves calendar one
            // day forward after each read, so entry i belongs to the Monday of this week plus i
            // days. Days after today have no snapshot and get 0; a day with 3 stored habits of
            // which 1 is done gets 33.33.
            val chartData = FloatArray(7) {
                val dayHabits = loadHabitsForDate(sdf.format(calendar.time))
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                if (dayHabits.isEmpty()) 0f else dayHabits.count(::isDone).toFloat() / dayHabits.size * 100
            }
            // Overwrites today's snapshot rate with the live figures, unrounded, so the chart can
            // show 66.67 where the stats text shows 66%.
            if (todayIndex in 0..6) {
                chartData[todayIndex] = if (totalHabits > 0) {
                    (completedCount.toFloat() / totalHabits * 100)
                } else {
                    0f
                }
            }
            weeklyChartView.setData(chartData)

            imgNavHome.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavHome.setTextColor(resources.getColor(R.color.text_gray))
            imgNavHabits.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavHabits.setTextColor(resources.getColor(R.color.text_gray))
            imgNavStats.setColorFilter(resources.getColor(R.color.accent_blue))
            txtNavStats.setTextColor(resources.getColor(R.color.accent_blue))
            imgNavCalendar.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavCalendar.setTextColor(resources.getColor(R.color.text_gray))
        }

        // Both the date listener and the one note watcher use this var, so a note is always
        // stored under whichever date is selected at that moment.
        var selectedDateStr = getTodayDateStr()
        // One watcher is attached here, once; opening the Calendar tab again only changes
        // selectedDateStr and the field text, never adds another watcher.
        val etDailyNote = findViewById<EditText>(R.id.etDailyNote)

        etDailyNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Saves on every edit, including edits made by setText, under the key "note_" plus the
            // date selected at that moment; an emptied field stores an empty string, not a
            // removal.
            override fun afterTextChanged(s: Editable?) {
                val sharedPreferences = getSharedPreferences("habit_prefs", Context.MODE_PRIVATE)
                sharedPreferences.edit().putString("note_$selectedDateStr", s.toString()).apply()
            }
        })

        // Each click on this tab builds a new history adapter and replaces the date listener, and
        // it resets the selection to today whatever date the CalendarView still shows.
        navCalendar.setOnClickListener {
            cardStreak.visibility = android.view.View.GONE
            txtProgressTitle.visibility = android.view.View.GONE
            txtProgressComplete.visibility = android.view.View.GONE
            txtProgressPercent.visibility = android.view.View.GONE
            progressBar.visibility = android.view.View.GONE
            rvHabits.visibility = android.view.View.GONE
            layoutStats.visibility = android.view.View.GONE
            layoutCalendar.visibility = android.view.View.VISIBLE

            imgNavHome.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavHome.setTextColor(resources.getColor(R.color.text_gray))
            imgNavHabits.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavHabits.setTextColor(resources.getColor(R.color.text_gray))
            imgNavStats.setColorFilter(resources.getColor(R.color.text_gray))
            txtNavStats.setTextColor(resources.getColor(R.color.text_gray))
            imgNavCalendar.setColorFilter(resources.getColor(R.color.accent_blue))
            txtNavCalendar.setTextColor(resources.getColor(R.color.accent_blue))

            val calendarView = findViewById<CalendarView>(R.id.calendarView)
            val txtPerfectDay = findViewById<TextView>(R.id.txtPerfectDay)
            val rvCalendarHistory = findViewById<RecyclerView>(R.id.rvCalendarHistory)
            
            val calendarHabits = arrayListOf<Habit>()
            // The empty callbacks make the history rows read-only: tapping edit, toggle or delete
            // on a past day does nothing.
            val historyAdapter = HabitAdapter(
                calendarHabits,
                onEdit = {},
                onToggle = {},
                onDelete = {}
            )
            rvCalendarHistory.adapter = historyAdapter
            rvCalendarHistory.layoutManager = LinearLayoutManager(this)

            // Must be set before the setText below, so that the note the watcher writes back lands
            // under today.
            selectedDateStr = getTodayDateStr()
            val prefs = getSharedPreferences("habit_prefs", Context.MODE_PRIVATE)
            
            // The note watcher writes today's note back under today's date, where it came from.
            etDailyNote.setText(prefs.getString("note_$selectedDateStr", ""))
            
            // Load habits for today
            calendarHabits.clear()
            // For today, loadHabitsForDate may hand back the live habits when no snapshot exists
            // yet, so today's history matches the Home list.
            calendarHabits.addAll(loadHabitsForDate(selectedDateStr))
            historyAdapter.notifyDataSetChanged()
            
            // A day counts as perfect only when it has at least one habit and every one is done.
            val isPerfect = isPerfectDay(calendarHabits)
            txtPerfectDay.visibility = if (isPerfect) android.view.View.VISIBLE else android.view.View.GONE

            // CalendarView months are 0-based, hence month + 1: month 0 becomes "01". The format
            // gives the same yyyy_MM_dd shape as getTodayDateStr, so the "note_" and "habits_"
            // keys match the ones saveHabits writes.
            calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
                selectedDateStr = String.format("%04d_%02d_%02d", year, month + 1, dayOfMonth)
                val note = prefs.getString("note_$selectedDateStr", "")
                // setText fires the TextWatcher above, which writes the field back under
                // "note_$selectedDateStr". selectedDateStr must be updated first, or the new
                // date's note would be saved over the previous date's.
                etDailyNote.setText(note)
                
                // Clears and refills the same list the history adapter holds, so the adapter sees
                // the new day without being replaced.
                calendarHabits.clear()
                calendarHabits.addAll(loadHabitsForDate(selectedDateStr))
                historyAdapter.notifyDataSetChanged()
                
                val dayPerfect = isPerfectDay(calendarHabits)
                txtPerfectDay.visibility = if (dayPerfect) android.view.View.VISIBLE else android.view.View.GONE
            }
        }

        val fabAdd = findViewById<FloatingActionButton>(R.id.fabAdd)
        // The add button works from any tab; a new habit goes into the shared list even while the
        // list itself is hidden.
        fabAdd.setOnClickListener {
            showAddHabitDialog()
        }
    }

    /**
     * Builds the add form from dialog_add_habit; the edit dialog inflates the same layout and only
     * relabels it.
     */
    private fun showAddHabitDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_habit, null)
        val etName = dialogView.findViewById<EditText>(R.id.etHabitName)
        val etDesc = dialogView.findViewById<EditText>(R.id.etHabitDesc)
        val etTarget = dialogView.findViewById<EditText>(R.id.etHabitTarget)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnAdd = dialogView.findViewById<Button>(R.id.btnAdd)
        val btnSetReminder = dialogView.findViewById<Button>(R.id.btnSetReminder)
        val txtReminderTime = dialogView.findViewById<TextView>(R.id.txtReminderTime)

        // -1 in both means no reminder was picked; the add handler and Habit both use that value,
        // and only a real pick from the time picker replaces it.
        var selectedHour = -1
        var selectedMinute = -1

        btnSetReminder.setOnClickListener {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            // Opens at the current time in 24-hour mode; the picked values are only held in the
            // local vars until Add is pressed.
            TimePickerDialog(this, { _, h, m ->
                selectedHour = h
                selectedMinute = m
                txtReminderTime.text = String.format("%02d:%02d", h, m)
            }, hour, minute, true).show()
        }

        val imgWorkout = dialogView.findViewById<ImageView>(R.id.imgSelectWorkout)
        val imgWater = dialogView.findViewById<ImageView>(R.id.imgSelectWater)
        val imgBook = dialogView.findViewById<ImageView>(R.id.imgSelectBook)
        val imgMeditation = dialogView.findViewById<ImageView>(R.id.imgSelectMeditation)
        val imgNoSugar = dialogView.findViewById<ImageView>(R.id.imgSelectNoSugar)
        val imgSleep = dialogView.findViewById<ImageView>(R.id.imgSelectSleep)

        // The workout icon is used when nothing is tapped, although no icon starts highlighted in
        // this dialog.
        var selectedIconResId = R.drawable.habit_workout

        val icons = listOf(imgWorkout, imgWater, imgBook, imgMeditation, imgNoSugar, imgSleep)
        val iconResIds = listOf(
            R.drawable.habit_workout,
            R.drawable.habit_water,
            R.drawable.habit_book,
            R.drawable.habit_meditation,
            R.drawable.habit_no_sugar,
            R.drawable.habit_sleep
        )

        // Index i of icons pairs with index i of iconResIds, so both lists must keep the same
        // order and length.
        icons.forEachIndexed { index, imageView ->
            imageView.setOnClickListener {
                selectedIconResId = iconResIds[index]
                icons.forEach { it.setBackgroundColor(Color.TRANSPARENT) }
                imageView.setBackgroundColor(resources.getColor(R.color.accent_blue))
            }
        }

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()

        btnCancel.setOnClickListener { dialog.dismiss() }

        // An empty name keeps the dialog open and saves nothing, the same as a non-numeric target.
        btnAdd.setOnClickListener {
            val name = etName.text.toString().trim()
            val desc = etDesc.text.toString().trim()
            val targetStr = etTarget.text.toString().trim()
            // An empty field means a target of 1. Text that is not an integer leaves the dialog
            // open and saves nothing.
            val target = if (targetStr.isNotEmpty()) targetStr.toIntOrNull() ?: return@setOnClickListener else 1
            if (name.isNotEmpty()) {
                // The new id is one more than the current list size, so for 3 habits it is 4.
                val newHabit = Habit(
                    id = habits.size + 1,
                    name = name,
                    description = desc,
                    type = "Daily",
                    target = target,
                    progress = 0,
                    iconResId = selectedIconResId,
                    isCompleted = false,
                    reminderHour = selectedHour,
                    reminderMinute = selectedMinute
                )
                // Notifying habitAdapter before saveHabits keeps the screen in step even though
                // the write to preferences runs asynchronously.
                habits.add(newHabit)
                habitAdapter.notifyItemInserted(habits.size - 1)
                saveHabits()
                
                // Schedule alarm if reminder time set
                if (selectedHour != -1 && selectedMinute != -1) {
                    // Scheduled under the trimmed name, which is also the name cancelReminder must
                    // later be given for the alarm to be found.
                    scheduleReminder(name, selectedHour, selectedMinute)
                }
                
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Sets one alarm for the next occurrence of hour:minute. The PendingIntent is keyed by
     * habitName.hashCode(), and PendingIntent matching ignores extras, so any later call or cancel
     * with the same name addresses the same pending alarm; FLAG_UPDATE_CURRENT replaces its
     * "habit_name" extra.
     */
    private fun scheduleReminder(habitName: String, hour: Int, minute: Int) {
        val intent = Intent(this, HabitReminderReceiver::class.java).apply {
            putExtra("habit_name", habitName)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            habitName.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Starts from now and replaces only the time fields, so the alarm is first set for today.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // Moves to tomorrow only when the time is more than a minute in the past: at 10:00:30,
        // picking 10:00 stays today, 30 s back, and fires at once; picking 9:58 is set for
        // tomorrow.
        if (calendar.timeInMillis < Calendar.getInstance().timeInMillis - 60000) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // setAlarmClock gives an exact alarm shown to the user as an alarm clock; if the platform
        // refuses it with a SecurityException, the fallback set() lets the system deliver it at an
        // inexact time.
        try {
            val alarmClockInfo = AlarmManager.AlarmClockInfo(calendar.timeInMillis, pendingIntent)
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
        } catch (e: SecurityException) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }
    }

    /** Cancels the alarm that scheduleReminder set for this name, if one is pending. */
    private fun cancelReminder(habitName: String) {
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent when no
        // match exists, so a habit with no reminder returns here without touching AlarmManager.
        val pendingIntent = PendingIntent.getBroadcast(
            this, habitName.hashCode(), Intent(this, HabitReminderReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
    }

    /**
     * Reuses the add layout with the title and button relabelled and the fields filled from the
     * habit; the new values are applied through copy, so id, type and progress carry over
     * unchanged.
     */
    private fun showEditHabitDialog(habit: Habit) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_habit, null)
        val txtTitle = dialogView.findViewById<TextView>(R.id.txtDialogTitle)
        val etName = dialogView.findViewById<EditText>(R.id.etHabitName)
        val etDesc = dialogView.findViewById<EditText>(R.id.etHabitDesc)
        val etTarget = dialogView.findViewById<EditText>(R.id.etHabitTarget)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnAdd = dialogView.findViewById<Button>(R.id.btnAdd)
        val btnSetReminder = dialogView.findViewById<Button>(R.id.btnSetReminder)
        val txtReminderTime = dialogView.findViewById<TextView>(R.id.txtReminderTime)

        txtTitle.text = "Edit Habit"
        btnAdd.text = "Save"
        etName.setText(habit.name)
        etDesc.setText(habit.description)
        etTarget.setText(habit.target.toString())

        val imgWorkout = dialogView.findViewById<ImageView>(R.id.imgSelectWorkout)
        val imgWater = dialogView.findViewById<ImageView>(R.id.imgSelectWater)
        val imgBook = dialogView.findViewById<ImageView>(R.id.imgSelectBook)
        val imgMeditation = dialogView.findViewById<ImageView>(R.id.imgSelectMeditation)
        val imgNoSugar = dialogView.findViewById<ImageView>(R.id.imgSelectNoSugar)
        val imgSleep = dialogView.findViewById<ImageView>(R.id.imgSelectSleep)

        var selectedIconResId = habit.iconResId

        val icons = listOf(imgWorkout, imgWater, imgBook, imgMeditation, imgNoSugar, imgSleep)
        val iconResIds = listOf(
            R.drawable.habit_workout,
            R.drawable.habit_water,
            R.drawable.habit_book,
            R.drawable.habit_meditation,
            R.drawable.habit_no_sugar,
            R.drawable.habit_sleep
        )

        // Highlights the icon the habit already uses; a stored icon id that is not in this list
        // leaves every icon unhighlighted while still being kept unless another is tapped.
        icons.forEachIndexed { index, imageView ->
            if (iconResIds[index] == selectedIconResId) {
                imageView.setBackgroundColor(resources.getColor(R.color.accent_blue))
            } else {
                imageView.setBackgroundColor(Color.TRANSPARENT)
            }
            imageView.setOnClickListener {
                selectedIconResId = iconResIds[index]
                icons.forEach { it.setBackgroundColor(Color.TRANSPARENT) }
                imageView.setBackgroundColor(resources.getColor(R.color.accent_blue))
            }
        }

        // Starts from the stored reminder, so saving without opening the time picker reschedules
        // the same time, and a habit without a reminder stays without one.
        var selectedHour = habit.reminderHour
        var selectedMinute = habit.reminderMinute
        if (selectedHour != -1 && selectedMinute != -1) {
            txtReminderTime.text = String.format("%02d:%02d", selectedHour, selectedMinute)
        }

        btnSetReminder.setOnClickListener {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            TimePickerDialog(this, { _, h, m ->
                selectedHour = h
                selectedMinute = m
                txtReminderTime.text = String.format("%02d:%02d", h, m)
            }, hour, minute, true).show()
        }

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()

        btnCancel.setOnClickListener { dialog.dismiss() }

        // The same input rules as the add dialog: an empty target becomes 1, a non-integer target
        // or an empty name leaves the dialog open.
        btnAdd.setOnClickListener {
            val name = etName.text.toString().trim()
            val desc = etDesc.text.toString().trim()
            val targetStr = etTarget.text.toString().trim()
            val target = if (targetStr.isNotEmpty()) targetStr.toIntOrNull() ?: return@setOnClickListener else 1
            if (name.isNotEmpty()) {
                val updatedHabit = habit.copy(
                    name = name,
                    description = desc,
                    target = target,
                    iconResId = selectedIconResId,
                    // Above a target of 1, done comes from progress, so isCompleted is cleared.
                    isCompleted = habit.isCompleted && target <= 1,
                    reminderHour = selectedHour,
                    reminderMinute = selectedMinute
                )
                // indexOf compares with equals and finds the first match, so the habit passed in
                // must still be the instance in the list, not a changed copy.
                val index = habits.indexOf(habit)
                if (index != -1) {
                    habits[index] = updatedHabit
                    habitAdapter.notifyItemChanged(index)
                    saveHabits()
                }
                
                // Rescheduling under the same name replaces the pending alarm through the shared
                // request code; a renamed habit's alarm under the old name is cancelled.
                if (name != habit.name) cancelReminder(habit.name)
                if (selectedHour != -1 && selectedMinute != -1) {
                    scheduleReminder(name, selectedHour, selectedMinute)
                }
                
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * A target above 1 counts up one step per tap and wraps: with target 3, progress goes 0, 1, 2,
     * 3, then back to 0. A target of 1 or less flips isCompleted instead. The replaced entry is
     * written back at the same index.
     */
    private fun toggleHabitCompletion(habit: Habit) {
        val index = habits.indexOf(habit)
        if (index != -1) {
            val updatedHabit = if (habit.target > 1) {
                val newProgress = if (habit.progress < habit.target) habit.progress + 1 else 0
                habit.copy(progress = newProgress)
            } else {
                habit.copy(isCompleted = !habit.isCompleted)
            }
            habits[index] = updatedHabit
            habitAdapter.notifyItemChanged(index)
            saveHabits()
        }
    }

    /**
     * Removes the habit only after the user confirms; the alarm is cancelled under the habit's
     * current name, which is the name its reminder was last scheduled with.
     */
    private fun showDeleteConfirmationDialog(habit: Habit) {
        AlertDialog.Builder(this)
            .setTitle("Delete Habit")
            .setMessage("Are you sure you want to delete '${habit.name}'?")
            .setPositiveButton("Delete") { _, _ ->
                val index = habits.indexOf(habit)
                if (index != -1) {
                    habits.removeAt(index)
                    habitAdapter.notifyItemRemoved(index)
                    saveHabits()
                    cancelReminder(habit.name)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Each habit becomes ten fields joined by "|", and each record ends with ";". Name and
     * description have both separators replaced by spaces so the split in loadHabits keeps field
     * counts aligned.
     */
    private fun saveHabits() {
        val sharedPreferences = getSharedPreferences("habit_prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val sb = StringBuilder()
        for (habit in habits) {
            // For example, a name "Read | 10 pages; daily" is stored as "Read   10 pages  daily".
            val safeName = habit.name.replace("|", " ").replace(";", " ")
            val safeDesc = habit.description.replace("|", " ").replace(";", " ")
            // format: id|name|description|type|target|progress|iconResId|isCompleted|hour|minute
            sb.append("${habit.id}|$safeName|$safeDesc|${habit.type}|${habit.target}|${habit.progress}|${habit.iconResId}|${habit.isCompleted}|${habit.reminderHour}|${habit.reminderMinute};")
        }
        // An empty list stores an empty string, which loadHabits treats as nothing saved.
        editor.putString("habits_list", sb.toString())
        // apply() writes asynchronously. The snapshot below uses its own editor and apply().
        editor.apply()
        
        // Automatically save current day snapshot to history
        saveHabitsForDate(getTodayDateStr())
    }

    /**
     * Rebuilds habits from "habits_list". When nothing or an empty string is stored, the list is
     * left as it is; otherwise it is cleared and refilled in stored order.
     */
    private fun loadHabits() {
        val sharedPreferences = getSharedPreferences("habit_prefs", Context.MODE_PRIVATE)
        val habitsStr = sharedPreferences.getString("habits_list", "") ?: ""
        if (habitsStr.isNotEmpty()) {
            habits.clear()
            // The trailing ";" leaves one empty item at the end, which the blank check below
            // skips.
            val items = habitsStr.split(";")
            for (item in items) {
                if (item.trim().isNotEmpty()) {
                    val parts = item.split("|")
                    // Records with ten or more fields are read in full; records with 8 or 9 fields
                    // are read without the reminder fields; shorter ones are skipped.
                    if (parts.size >= 10) {
                        // format: id|name|description|type|target|progress|iconResId|isCompleted|hour|minute
                        val habit = Habit(
                            id = parts[0].toInt(),
                            name = parts[1],
                            description = parts[2],
                            type = parts[3],
                            target = parts[4].toInt(),
                            progress = parts[5].toInt(),
                            iconResId = parts[6].toInt(),
                            isCompleted = parts[7].toBoolean(),
                            reminderHour = parts[8].toInt(),
                            reminderMinute = parts[9].toInt()
                        )
                        habits.add(habit)
                    } else if (parts.size >= 8) {
                        // Without stored reminder fields, reminderHour and reminderMinute take
                        // Habit's constructor defaults.
                        val habit = Habit(
                            id = parts[0].toInt(),
                            name = parts[1],
                            description = parts[2],
                            type = parts[3],
                            target = parts[4].toInt(),
                            progress = parts[5].toInt(),
                            iconResId = parts[6].toInt(),
                            isCompleted = parts[7].toBoolean()
                        )
                        habits.add(habit)
                    }
                }
            }
            // One full refresh after the whole list is rebuilt, not one notification per habit.
            habitAdapter.notifyDataSetChanged()
        }
    }

    /**
     * An empty list is never perfect, which is what ends the streak loop at the first day without
     * data.
     */
    private fun isPerfectDay(dayHabits: List<Habit>) = dayHabits.isNotEmpty() && dayHabits.all(::isDone)

    /**
     * Uses the device's current time zone and default locale; its yyyy_MM_dd output is the date
     * part of every "note_" and "habits_" key.
     */
    private fun getTodayDateStr(): String {
        val sdf = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Writes the same record format as saveHabits under "habits_" plus the date; calling it again
     * on the same day overwrites that day's snapshot, so the last change of a day is what history
     * keeps.
     */
    private fun saveHabitsForDate(dateStr: String) {
        val sharedPreferences = getSharedPreferences("habit_prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val sb = StringBuilder()
        for (habit in habits) {
            val safeName = habit.name.replace("|", " ").replace(";", " ")
            val safeDesc = habit.description.replace("|", " ").replace(";", " ")
            sb.append("${habit.id}|$safeName|$safeDesc|${habit.type}|${habit.target}|${habit.progress}|${habit.iconResId}|${habit.isCompleted}|${habit.reminderHour}|${habit.reminderMinute};")
        }
        editor.putString("habits_$dateStr", sb.toString())
        editor.apply()
    }

    /**
     * Returns a new list every call, so callers can clear or fill it without touching the stored
     * string.
     */
    private fun loadHabitsForDate(dateStr: String): ArrayList<Habit> {
        val sharedPreferences = getSharedPreferences("habit_prefs", Context.MODE_PRIVATE)
        val habitsStr = sharedPreferences.getString("habits_$dateStr", "") ?: ""
        val loaded = arrayListOf<Habit>()
        if (habitsStr.isNotEmpty()) {
            val items = habitsStr.split(";")
            for (item in items) {
                if (item.trim().isNotEmpty()) {
                    val parts = item.split("|")
                    // Unlike loadHabits, records with fewer than ten fields are skipped here, not
                    // read with defaults.
                    if (parts.size >= 10) {
                        val habit = Habit(
                            id = parts[0].toInt(),
                            name = parts[1],
                            description = parts[2],
                            type = parts[3],
                            target = parts[4].toInt(),
                            progress = parts[5].toInt(),
                            iconResId = parts[6].toInt(),
                            isCompleted = parts[7].toBoolean(),
                            reminderHour = parts[8].toInt(),
                            reminderMinute = parts[9].toInt()
                        )
                        loaded.add(habit)
                    }
                }
            }
        } else {
            // If no history saved for this date, use today's habits as baseline if it's today
            if (dateStr == getTodayDateStr()) {
                // Only today falls back to the live habits; the entries are the same Habit objects
                // as in habits, held in a separate list.
                loaded.addAll(habits)
            }
        }
        return loaded
    }
}
