/*
 * Saves a chosen plan, hides the plan list and shows the plan's label and connection limit in the
 * INFO dialog.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

import com.bridalin.flujotv.data.ConnectionPlan
import com.bridalin.flujotv.data.SessionStore

internal class MeScreenSelectPlan(
    private val sessionStore: SessionStore,
    private val plan: ConnectionPlan,
    private val showPlans: MutableState<Boolean>,
    private val infoText: MutableState<String>,
    private val dialog: MutableState<MeDialog>,
) {
    /**
     * Must run in a coroutine; the UI changes follow savePlan, so if it throws, the list stays
     * open.
     */
    suspend operator fun invoke() {
        sessionStore.savePlan(plan)
        showPlans.value = false
        infoText.value =
            "Plan seleccionado: ${plan.label}\n" +
            "Conexiones máximas: ${plan.maxConnections}\n" +
            "(Stub — sin pago real. La conexión N+1 se rechazará.)"
        dialog.value = MeDialog.INFO
    }
}
