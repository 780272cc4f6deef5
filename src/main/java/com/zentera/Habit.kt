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
