package com.zentera

/**
 * One habit as MainActivity shows and stores it. reminderHour and reminderMinute are -1 when no
 * reminder is set, which is also what eight-field records load with.
 */
data class Habit(
    val id: Int,
    val name: String,
    val description: String,
    val type: String,
    val target: Int,
    val progress: Int,
    val iconResId: Int,
    val isCompleted: Boolean,
    val reminderHour: Int = -1,
    val reminderMinute: Int = -1
)

/** A habit is done when isCompleted, or when a target above 1 is reached by progress. */
fun isDone(habit: Habit) = habit.isCompleted || (habit.target > 1 && habit.progress >= habit.target)
