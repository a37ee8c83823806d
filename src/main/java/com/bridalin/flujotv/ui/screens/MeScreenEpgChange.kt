/*
 * Writes each new toggle value straight into the shared EPG flag.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class MeScreenEpgChange(private val epgOn: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { epgOn.value = value }
}
