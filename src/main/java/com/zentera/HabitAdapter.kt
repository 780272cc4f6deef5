/*
 * Binds each habit of a list it does not own to an item_habit row and turns taps into the owner's
 * callbacks. Each holder looks up its row's views once. Every bind then refills them and sets new
 * listeners for the habit at that position. Habit is immutable, so a callback gets the habit as it
 * was when bound, and the owner must notify after each change for later taps to see new values.
 */
package com.zentera

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the list it is given, one item_habit row a habit. The owner changes that list and notifies.
 * Tapping the status icon toggles, tapping the row edits and a long press deletes.
 */
class HabitAdapter(
    private val habits: List<Habit>,
    private val onEdit: (Habit) -> Unit,
    private val onToggle: (Habit) -> Unit,
    private val onDelete: (Habit) -> Unit
) : RecyclerView.Adapter<HabitAdapter.HabitViewHolder>() {

    class HabitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgHabitIcon: ImageView = view.findViewById(R.id.imgHabitIcon)
        val txtHabitName: TextView = view.findViewById(R.id.txtHabitName)
        val txtHabitDesc: TextView = view.findViewById(R.id.txtHabitDesc)
        val txtHabitType: TextView = view.findViewById(R.id.txtHabitType)
        val txtProgress: TextView = view.findViewById(R.id.txtProgress)
        val imgStatus: ImageView = view.findViewById(R.id.imgStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HabitViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_habit, parent, false)
        return HabitViewHolder(view)
    }

    override fun onBindViewHolder(holder: HabitViewHolder, position: Int) {
        val habit = habits[position]
        holder.imgHabitIcon.setImageResource(habit.iconResId)
        holder.txtHabitName.text = habit.name
        holder.txtHabitDesc.text = habit.description
        holder.txtHabitType.text = habit.type
        // Progress shows only for counted habits: target 3 and progress 1 give "1/3", while target
        // 1 gives an empty text.
        holder.txtProgress.text = if (habit.target > 1) "${habit.progress}/${habit.target}" else ""
        holder.imgStatus.setImageResource(if (isDone(habit)) R.drawable.ic_check else R.drawable.ic_circle_pending)

        holder.imgStatus.setOnClickListener { onToggle(habit) }
        holder.itemView.setOnClickListener { onEdit(habit) }
        // Returning true consumes the long press, so no ordinary click, and so no edit, follows
        // the delete.
        holder.itemView.setOnLongClickListener {
            onDelete(habit)
            true
        }
    }

    override fun getItemCount() = habits.size
}
