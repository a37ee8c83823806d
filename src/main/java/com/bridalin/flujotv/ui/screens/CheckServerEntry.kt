package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.bridalin.flujotv.data.panel.PanelSync
import com.bridalin.flujotv.data.panel.ServerChoice

// Verifica una entrada de servidor y guarda el resultado (Ok o Fail con el error) bajo su key.
internal suspend fun checkServerEntry(
    entry: ServerChoice.Entry,
    status: SnapshotStateMap<String, CheckState>,
) {
    val err = PanelSync.checkEntry(entry)
    // A null error means the check passed; any non-null value is kept as the failure reason.
    status[entry.key] = if (err == null) CheckState.Ok else CheckState.Fail(err)
}
