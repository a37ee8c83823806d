/*
 * Builds an account summary from the constructor strings and the current plan, puts it in the
 * shared info text and then sets the dialog to INFO.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

import com.bridalin.flujotv.data.SelectedPlan

internal class MeScreenAccountInfo(
    private val account: String,
    private val sourceLabel: String,
    private val server: String,
    private val selectedPlan: androidx.compose.runtime.State<SelectedPlan>,
    private val infoText: MutableState<String>,
    private val dialog: MutableState<MeDialog>,
) : () -> Unit {
    override fun invoke() {
        val text = buildString {
            append("Cuenta: $account\n")
            append("Fuente: $sourceLabel\n")
            append("Servidor: $server\n")
            append("Validez: 2026-11-04\n")
            // The plan is read from state at each call, so a plan saved later still shows; with
            // none selected, placeholder lines replace the label and connections.
            if (selectedPlan.value.isSelected) {
                append("Plan: ${selectedPlan.value.label}\n")
                append("Conexiones: ${selectedPlan.value.maxConnections}")
            } else {
                append("Plan: ninguno\n")
                append("Conexiones: —")
            }
        }
        infoText.value = text
        dialog.value = MeDialog.INFO
    }
}
