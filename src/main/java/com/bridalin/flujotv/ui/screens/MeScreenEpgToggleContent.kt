/*
 * Shows a toggle bound to the shared EPG flag.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.bridalin.flujotv.ui.components.FlujoToggle

@Composable
internal fun MeScreenEpgToggleContent(epgOn: MutableState<Boolean>) {
    // remember keeps one handler across recompositions, tied to the first epgOn given.
    FlujoToggle(epgOn.value, remember { MeScreenEpgChange(epgOn) })
}
