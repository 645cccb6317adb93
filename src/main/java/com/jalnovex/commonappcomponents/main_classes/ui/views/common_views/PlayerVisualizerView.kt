package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import androidx.core.content.ContextCompat

import kotlin.math.abs
import kotlin.math.max

/**
 * A voice message's waveform: vertical bars from the file's bytes, those left of the played
 * fraction in the played colour, the rest in the other. Colours are colour resource ids.
 */
class PlayerVisualizerView(context: Context, notPlayedColorRes: Int, playedColorRes: Int) : View(context) {

    private val notPlayedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, notPlayedColorRes) }
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, playedColorRes) }
    private var bytes: ByteArray = ByteArray(0)
    private var percent = 0f

    /** percent is the played fraction, 0 to 1. */
    fun updatePlayerPercent(percent: Float) {
        this.percent = percent.coerceIn(0f, 1f)
        invalidate()
    }

    fun updateVisualizer(bytes: ByteArray) {
        this.bytes = bytes
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        val barWidth = max(2f, resources.displayMetrics.density * 2f)
        val gap = barWidth
        val bars = (width / (barWidth + gap)).toInt()
        if (bars <= 0) return
        // Each bar shows the mean magnitude of its share of the bytes; an empty file draws flat bars.
        val chunk = max(1, bytes.size / bars)
        val playedBars = (bars * percent).toInt()
        for (i in 0 until bars) {
            var sum = 0
            var count = 0
            var j = i * chunk
            while (j < bytes.size && j < (i + 1) * chunk) {
                sum += abs(bytes[j].toInt())
                count++
                j++
            }
            val level = if (count == 0) 0f else sum / count / 128f
            val barHeight = max(barWidth, height * level)
            val left = i * (barWidth + gap)
            val top = (height - barHeight) / 2f
            canvas.drawRect(left, top, left + barWidth, top + barHeight, if (i < playedBars) playedPaint else notPlayedPaint)
        }
    }
}
