/*
 * Names four preview states: idle, loading, playing and error.
 */
package com.bridalin.flujotv.ui.tv

enum class PreviewState { IDLE, LOADING, PLAYING, ERROR }
