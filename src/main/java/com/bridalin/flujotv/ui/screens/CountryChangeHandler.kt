/*
 * Builds a callback that stores each chosen country in the given state.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal fun countryChangeHandler(country: MutableState<String>): (String) -> Unit = { country.value = it }
