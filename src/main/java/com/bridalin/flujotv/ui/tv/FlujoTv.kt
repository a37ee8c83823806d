/*
 * Holds the TV UI's colours as fixed ARGB constants on one object, where several names share one
 * value.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.ui.graphics.Color

/** Colour palette of the TV UI. */
object FlujoTv {
    val bg = Color(0xFF141414)
    val bg2 = Color(0xFF1A1A1A)
    val bg3 = Color(0xFF222222)
    val border = Color(0xFF2A2A3A)
    val text = Color(0xFFE6E6EA)
    val muted = Color(0xFF8A8A99)
    val primary = Color(0xFFDC4800)
    val focusRed = Color(0xFFDC4800)
    /**
     * Same hue as primary at alpha 0x66, about 40% opaque. selectedFill uses 0x44, about 27%, so
     * it is fainter.
     */
    val focusFill = Color(0x66DC4800)
    val selectedFill = Color(0x44DC4800)
    val placeholder = Color(0xFF222222)
    val accent = Color(0xFFDC4800)

    // Top menu accents
    val menuTv = Color(0xFFE53935)
    val menuFeatured = Color(0xFFFF9800)
    val menuMovies = Color(0xFF43A047)
    val menuSeries = Color(0xFF29B6F6)
    val menuKids = Color(0xFFFFB300)
    val menuAnime = Color(0xFF5C6BC0)
    val menuExplore = Color(0xFFDC4800)
}
