/*
 * Draws a fixed grid of black squares on a canvas. The cell size comes from the canvas's shorter
 * side, so the whole 11-by-11 grid fits within both width and height.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object QrPatternDraw : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // 11x11 grid of placeholder cells; 1 marks a filled cell
        val cell = canvas.size.minDimension / 11f
        val pattern = listOf(
            1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1,
            1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1,
            1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1,
            1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1,
            1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 0,
            1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1,
            0, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0,
            1, 1, 1, 0, 1, 1, 0, 1, 0, 1, 1,
        )
        pattern.forEachIndexed { index, value ->
            if (value == 1) {
                // The pattern is row-major. For example, index 25 gives column 25 % 11 = 3 and row
                // 25 / 11 = 2, so with a 110-pixel shorter side (cell 10) the square starts at x =
                // 30, y = 20.
                val x = (index % 11) * cell
                val y = (index / 11) * cell
                // Each square covers 92% of its cell, which leaves a small gap between neighbours;
                // with cell 10 it measures 9.2 by 9.2.
                canvas.drawRect(
                    color = Color.Black,
                    topLeft = Offset(x, y),
                    size = Size(cell * 0.92f, cell * 0.92f),
                )
            }
        }
    }
}
