/*
 * Holds a chosen plan; a blank ID or zero connections counts as unselected.
 */
package com.bridalin.flujotv.data

data class SelectedPlan(
    val planId:         String = "",
    val maxConnections: Int    = 0,
    val label:          String = ""
) {
    val isSelected: Boolean get() = planId.isNotBlank() && maxConnections > 0
}
