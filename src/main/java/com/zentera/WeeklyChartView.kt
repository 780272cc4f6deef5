/*
 * Keeps the latest seven percentages and redraws on each setData; onDraw splits the width into
 * seven slots, each with a centered bar and a letter below it.
 */
package com.zentera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The statistics tab's chart: one bar a day, Monday first, its height the day's completion
 * percentage (0 to 100), with the day's letter under it.
 */
class WeeklyChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Seven zeros until setData, so the first draw shows flat bars; setData must supply at least
     * seven values.
     */
    private var data = FloatArray(7)
    private val days = arrayOf("M", "T", "W", "T", "F", "S", "S")
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.accent_blue)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.text_gray)
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setData(percentages: FloatArray) {
        data = percentages
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width / 7f
        val bottom = height - labelPaint.textSize * 1.5f
        for (i in 0 until 7) {
            val left = slot * i + slot / 4
            // The bar fills the middle half of its slot, and its top is bottom × (1 − p/100), so
            // 100 reaches the top edge and 50 stops halfway; a width of 700 puts bar 2 from 225 to
            // 275.
            canvas.drawRect(left, bottom * (1 - data[i] / 100), left + slot / 2, bottom, barPaint)
            canvas.drawText(days[i], slot * i + slot / 2, height - labelPaint.textSize / 3, labelPaint)
        }
    }
}
