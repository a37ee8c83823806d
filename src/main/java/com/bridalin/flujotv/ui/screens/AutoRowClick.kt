package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient
import kotlinx.coroutines.CoroutineScope

// onClick de la fila "Automático" de ServerSelectScreen: si no hay nada en curso, lanza runAuto.
internal class AutoRowClick(
    private val busyLabel: MutableState<String?>,
    private val scope: CoroutineScope,
    private val cfg: MutableState<PanelClient.PanelConfig?>,
    private val error: MutableState<String?>,
    private val sessionStore: SessionStore,
    private val onDone: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A non-null busyLabel means an operation is already running, so clicks during it are
        // ignored.
        if (busyLabel.value == null) {
            // The Auto row passes fallbackOnFail as true; the Back row passes false.
            runAuto(scope, cfg, busyLabel, error, sessionStore, onDone, fallbackOnFail = true)
        }
    }
}
