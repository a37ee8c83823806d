package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.ServerChoice
import kotlinx.coroutines.CoroutineScope

// onClick de una fila de servidor de ServerSelectScreen: si no hay nada en curso, elige la entry.
internal class PickServerClick(
    private val entry: ServerChoice.Entry,
    private val busyLabel: MutableState<String?>,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val sessionStore: SessionStore,
    private val status: SnapshotStateMap<String, CheckState>,
    private val onDone: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The same busy guard as the Auto row: a click while any operation runs does nothing.
        if (busyLabel.value == null) {
            // Each row captures its own entry, so a click picks only that server.
            pick(scope, busyLabel, error, sessionStore, status, onDone, entry)
        }
    }
}
