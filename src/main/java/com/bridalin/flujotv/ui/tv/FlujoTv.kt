package com.bridalin.flujotv.ui.tv

import androidx.compose.ui.graphics.Color

/** Colour palette of the TV UI. */
object FlujoTv {
    val Bg = Color(0xFF141414)
    val Bg2 = Color(0xFF1A1A1A)
    val Bg3 = Color(0xFF222222)
    val Border = Color(0xFF2A2A3A)
    val Text = Color(0xFFE6E6EA)
    val Muted = Color(0xFF8A8A99)
    val Primary = Color(0xFFDC4800)
    val FocusRed = Color(0xFFDC4800)
    /**
     * Alphas 0x66 (about 40%) and 0x44 (about 27%) over Primary's orange make focus read stronger
     * than selection.
     */
    val FocusFill = Color(0x66DC4800)
    val SelectedFill = Color(0x44DC4800)
    val Placeholder = Color(0xFF222222)
    val Accent = Color(0xFFDC4800)

    // Top menu accents
    val MenuTv = Color(0xFFE53935)
    val MenuFeatured = Color(0xFFFF9800)
    val MenuMovies = Color(0xFF43A047)
    val MenuSeries = Color(0xFF29B6F6)
    val MenuKids = Color(0xFFFFB300)
    val MenuAnime = Color(0xFF5C6BC0)
    val MenuExplore = Color(0xFFDC4800)
}
