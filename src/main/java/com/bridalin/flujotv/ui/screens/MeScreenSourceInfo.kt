/*
 * Shows the active source, the server and how to switch source in the INFO dialog.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Source and server are captured at construction, so later changes need a new instance.
 */
internal class MeScreenSourceInfo(
    private val sourceLabel: String,
    private val server: String,
    private val infoText: MutableState<String>,
    private val dialog: MutableState<MeDialog>,
) : () -> Unit {
    override fun invoke() {
        infoText.value =
            "Fuente activa: $sourceLabel\nServidor: $server\n\n" +
            "Para cambiar de Xtream a Jellyfin (o viceversa), cierre sesión e inicie sesión de nuevo eligiendo la fuente en la pantalla de login."
        dialog.value = MeDialog.INFO
    }
}
