package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient
import com.bridalin.flujotv.data.panel.ServerChoice
import kotlinx.coroutines.CoroutineScope

// Contenido del item de la fila "Automático" de la lista de ServerSelectScreen.
internal class AutoServerItem(
    // Valores capturados de ServerSelectScreen.
    private val focusKey: String?,
    private val savedKey: MutableState<String>,
    private val busyLabel: MutableState<String?>,
    private val scope: CoroutineScope,
    private val cfg: MutableState<PanelClient.PanelConfig?>,
    private val error: MutableState<String?>,
    private val sessionStore: SessionStore,
    private val onDone: (String) -> Unit,
) {
    @Composable
    internal fun LazyItemScope.Content() {
        // AUTO_KEY drives both selection and initial focus, so it must match what
        // savedKey and focusKey hold. The row has no busy flag; double runs are blocked by the
        // busyLabel guard in AutoRowClick instead.
        ServerRow(
            icon = Icons.Filled.Autorenew,
            badge = null,
            title = "Automático",
            subtitle = "Usa el primer servidor que responda",
            check = null,
            saved = savedKey.value == ServerChoice.AUTO_KEY,
            initialFocus = focusKey == ServerChoice.AUTO_KEY,
            onClick = AutoRowClick(busyLabel, scope, cfg, error, sessionStore, onDone),
        )
    }
}
