package com.bridalin.flujotv.ui.tv

/** How a focused element is highlighted. */
enum class FocusStyle { BORDER, FILL, POSTER, CIRCLE, NONE }
