package com.bridalin.flujotv.ui.tv

/**
 * Internal, so the live tab's files can name these modes.
 */
internal enum class RightMode { BANNER, CATEGORIES, CHANNELS, SEARCH }
