/*
 * Routes a server-change request: with a panel token present it calls onChangeServer, otherwise it
 * explains linking in the INFO dialog.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class MeScreenServerChange(
    private val onChangeServer: () -> Unit,
    private val panelToken: androidx.compose.runtime.State<String>,
    private val infoText: MutableState<String>,
    private val dialog: MutableState<MeDialog>,
) : () -> Unit {
    override fun invoke() {
        // isNotBlank treats empty and whitespace-only tokens as absent, so "  " takes the else
        // branch.
        if (panelToken.value.isNotBlank()) onChangeServer() else {
            infoText.value =
                "La lista de servidores (DNS) llega desde el panel.\n" +
                "Vincule este equipo con «Vincular con panel (código)» en la pantalla de inicio de sesión."
            dialog.value = MeDialog.INFO
        }
    }
}
