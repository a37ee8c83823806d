/*
 * Flips the shared EPG flag on each call, unlike the handler that sets a given value.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class MeScreenToggleEpg(private val epgOn: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { epgOn.value = !epgOn.value }
}
