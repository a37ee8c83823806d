/*
 * Builds the rows of the server-selection list as a function over `LazyListScope`, so an instance
 * can be handed directly to a `LazyColumn` as its content. The list has a fixed auto-select item
 * first, then one row per entry in `entries`, and a back item last. All three kinds of item
 * receive the same shared `MutableState` holders, the scope and the session store, so a click in
 * any row updates state that the others read. Stable keys keep each item's identity across
 * recompositions.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient
import com.bridalin.flujotv.data.panel.ServerChoice

import kotlinx.coroutines.CoroutineScope

/** Contenido del `LazyColumn` de `ServerSelectScreen`: item automático, un item por servidor y volver. */
internal class ServerSelectLazyColumnContent(
    private val focusKey: String,
    private val savedKey: MutableState<String>,
    private val busyLabel: MutableState<String?>,
    private val scope: CoroutineScope,
    private val cfg: MutableState<PanelClient.PanelConfig?>,
    private val error: MutableState<String?>,
    private val sessionStore: SessionStore,
    private val onDone: (String) -> Unit,
    private val entries: MutableState<List<ServerChoice.Entry>>,
    private val status: SnapshotStateMap<String, CheckState>,
    private val activeKey: MutableState<String>,
    private val fromSettings: Boolean,
    private val onBack: () -> Unit
) : (LazyListScope) -> Unit {
  override fun invoke(listScope: LazyListScope) {
    listScope.item(key = ServerChoice.AUTO_KEY) {
      // The auto item gets no entry list; it works only from the saved key, the config and the
      // shared busy and error state.
      with(AutoServerItem(focusKey, savedKey, busyLabel, scope, cfg, error, sessionStore, onDone)) { Content() }
    }
    // Jellyfin entries show a TV icon and every other kind a DNS icon. `saved`, `active` and
    // `initialFocus` are plain key comparisons; for example, a row whose key equals
    // `savedKey.value` is marked saved. Each row gets its own `PickServerClick` bound to that
    // entry.
    listScope.items(entries.value, key = EntryKey) { e ->
      ServerRow(if (e.kind == ServerChoice.Kind.JELLYFIN) Icons.Filled.Tv else Icons.Filled.Dns,
          e.kind, e.label, e.host, check = status[e.key], saved = savedKey.value == e.key,
          active = activeKey.value == e.key, initialFocus = focusKey == e.key,
          onClick = PickServerClick(e, busyLabel, scope, error, sessionStore, status, onDone))
    }
    // `LazyColumn` rejects duplicate keys, so this literal must not match `ServerChoice.AUTO_KEY`
    // or any entry key.
    listScope.item(key = "__back") {
      with(BackServerItem(fromSettings, onBack, busyLabel, scope, cfg, error, sessionStore, onDone)) { Content() }
    }
  }
}
