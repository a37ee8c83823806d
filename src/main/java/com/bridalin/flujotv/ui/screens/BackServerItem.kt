/*
 * Draws the final list row with a back-arrow icon and hands its click to a BackRowClick built from
 * the same captured screen state.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient
import kotlinx.coroutines.CoroutineScope

// Contenido del item de la última fila ("Volver") de la lista de ServerSelectScreen.
internal class BackServerItem(
    // Valores capturados de ServerSelectScreen.
    private val fromSettings: Boolean,
    private val onBack: () -> Unit,
    private val busyLabel: MutableState<String?>,
    private val scope: CoroutineScope,
    private val cfg: MutableState<PanelClient.PanelConfig?>,
    private val error: MutableState<String?>,
    private val sessionStore: SessionStore,
    private val onDone: (String) -> Unit,
) {
    /**
     * Content is an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block.
     */
    @Composable
    internal fun LazyItemScope.Content() {
        // saved and initialFocus are fixed to false, so this row is never marked as the stored
        // choice and never takes focus on entry; the title matches the fromSettings branch taken
        // by BackRowClick.
        ServerRow(
            icon = Icons.AutoMirrored.Filled.ArrowBack,
            badge = null,
            title = if (fromSettings) "Volver" else "Volver (usar automático esta vez)",
            subtitle = "",
            check = null,
            saved = false,
            initialFocus = false,
            onClick = BackRowClick(fromSettings, onBack, busyLabel, scope, cfg, error, sessionStore, onDone),
        )
    }
}
