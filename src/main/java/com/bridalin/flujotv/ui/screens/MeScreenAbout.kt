/*
 * Puts a fixed app name and package text in the shared info text, then opens the INFO dialog.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class MeScreenAbout(private val infoText: MutableState<String>, private val dialog: MutableState<MeDialog>) : () -> Unit {
    override fun invoke() {
        infoText.value = "FlujoTV BridaLin 1.3.12\ncom.bridalin.flujotv"
        dialog.value = MeDialog.INFO
    }
}
