package com.bridalin.flujotv.ui.tv

/**
 * Private at top level, so only this file can name these modes.
 */
private enum class RightMode { BANNER, CATEGORIES, CHANNELS, SEARCH }
