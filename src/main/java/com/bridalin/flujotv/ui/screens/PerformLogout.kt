package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient

// Unpairs from the panel and clears its data only when a panel token is stored.
suspend fun performLogout(
    sessionStore: SessionStore,
    onLoggedOut: () -> Unit,
) {
    val (pBase, pToken) = sessionStore.panelInfo()
    if (pToken.isNotBlank()) {
        PanelClient.unpair(pBase, pToken)
        sessionStore.clearPanel()
    }
    // Local logout and the callback run whether or not a panel token was stored.
    sessionStore.logout()
    onLoggedOut()
}
