/*
 * Sets the info text to a fixed privacy notice, then switches the dialog state to INFO.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class MeScreenPrivacy(private val infoText: MutableState<String>, private val dialog: MutableState<MeDialog>) : () -> Unit {
    override fun invoke() {
        infoText.value = "Política de privacidad (pendiente)."
        dialog.value = MeDialog.INFO
    }
}
