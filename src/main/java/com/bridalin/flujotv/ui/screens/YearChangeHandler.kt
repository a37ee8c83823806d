/*
 * Builds a callback that stores each chosen year in the given state.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal fun yearChangeHandler(year: MutableState<String>): (String) -> Unit = { year.value = it }
