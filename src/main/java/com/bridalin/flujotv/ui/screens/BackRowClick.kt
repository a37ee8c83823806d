/*
 * Acts as the click handler object for the final list row, holding the screen's shared states so a
 * click either leaves the screen or starts an automatic server run, with busyLabel serving as the
 * shared in-progress flag.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient
import kotlinx.coroutines.CoroutineScope

// onClick de la última fila ("Volver") de ServerSelectScreen: desde ajustes vuelve atrás;
// si no, usa el modo automático.
internal class BackRowClick(
    private val fromSettings: Boolean,
    private val onBack: () -> Unit,
    private val busyLabel: MutableState<String?>,
    private val scope: CoroutineScope,
    private val cfg: MutableState<PanelClient.PanelConfig?>,
    private val error: MutableState<String?>,
    private val sessionStore: SessionStore,
    private val onDone: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A non-null busyLabel means work is running, so the click is ignored, including the plain
        // back navigation from settings.
        if (busyLabel.value == null) {
            if (fromSettings) {
                onBack()
            } else {
                // Passes fallbackOnFail = false, unlike AutoRowClick, which passes true for the
                // same call.
                runAuto(scope, cfg, busyLabel, error, sessionStore, onDone, fallbackOnFail = false)
            }
        }
    }
}
