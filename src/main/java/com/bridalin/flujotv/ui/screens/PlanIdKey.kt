/*
 * Key function for plan lists that uses each plan's id as its item key.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.ConnectionPlan

internal object PlanIdKey : (ConnectionPlan) -> Any {
    override fun invoke(plan: ConnectionPlan): Any = plan.id
}
