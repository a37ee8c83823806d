package com.bridalin.flujotv.ui.components

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.bridalin.flujotv.ui.theme.FlujoBlack

/**
 * Stand-in artwork background: the same seed always gives the same hue. [broadcast] is the
 * full-page look (vertical gradient fading into black); otherwise a diagonal two-tone gradient for
 * small tiles and logos.
 */
fun placeholderBrush(seed: String, broadcast: Boolean = true): Brush {
    val hue = ((seed.hashCode() and 0x7fffffff) % 360).toFloat()
    val light = Color.hsv(hue, 0.55f, 0.55f)
    val dark = Color.hsv((hue + 40f) % 360f, 0.60f, 0.28f)
    return if (broadcast) Brush.verticalGradient(listOf(light, dark, FlujoBlack))
    else Brush.linearGradient(listOf(light, dark))
}
