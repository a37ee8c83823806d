/*
 * Puts a fixed up-to-date message in the shared info text and opens the INFO dialog, without any
 * lookup.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class MeScreenLatestVersion(private val infoText: MutableState<String>, private val dialog: MutableState<MeDialog>) : () -> Unit {
    override fun invoke() {
        infoText.value = "Ya tiene la versión más reciente (1.3.12)."
        dialog.value = MeDialog.INFO
    }
}
