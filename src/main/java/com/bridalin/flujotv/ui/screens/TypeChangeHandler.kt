/*
 * Builds a callback that stores each chosen type in the given state.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal fun typeChangeHandler(type: MutableState<String>): (String) -> Unit = { type.value = it }
