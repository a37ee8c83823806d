package com.bridalin.flujotv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Triángulo de "play" en blanco que ocupa el área del lienzo.
 */
internal object FlujoMarkDrawer : (DrawScope) -> Unit {
    override fun invoke(size: DrawScope) {
        val path = Path().apply {
            // Vertices sit at 18% width top and bottom, full width mid-height; a 100×100 canvas
            // gives (18,0), (100,50), (18,100).
            moveTo(size.size.width * 0.18f, 0f)
            lineTo(size.size.width, size.size.height / 2f)
            lineTo(size.size.width * 0.18f, size.size.height)
            close()
        }
        size.drawPath(path, Color.White)
    }
}
