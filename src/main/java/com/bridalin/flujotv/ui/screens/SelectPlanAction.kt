/*
 * Zero-argument action that binds one plan to a selection callback and passes that plan to it when
 * called.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.ConnectionPlan

internal class SelectPlanAction(
    private val onSelectPlan: (ConnectionPlan) -> Unit,
    private val plan: ConnectionPlan,
) : () -> Unit {
    override fun invoke() {
        onSelectPlan(plan)
    }
}
