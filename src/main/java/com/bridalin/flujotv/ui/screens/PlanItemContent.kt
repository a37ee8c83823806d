/*
 * Renders one plan-list entry by index: it takes the plan, marks it selected when its id matches
 * the current plan's id, and shows it as a PlanCard whose buy action selects it.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bridalin.flujotv.data.ConnectionPlan
import com.bridalin.flujotv.data.SelectedPlan

internal class PlanItemContent(
    private val items: List<Any?>,
    private val currentPlan: SelectedPlan,
    private val onSelectPlan: (ConnectionPlan) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the entry at this index is not a ConnectionPlan.
        val plan = items[index] as ConnectionPlan
        val selected = currentPlan.planId == plan.id
        // Keyed on the plan and the callback, so the same action object is reused across
        // recompositions until either one changes.
        val onSelect = remember(plan, onSelectPlan) {
            SelectPlanAction(onSelectPlan, plan)
        }
        PlanCard(
            plan = plan,
            selected = selected,
            onBuy = onSelect,
        )
    }
}
