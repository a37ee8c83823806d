/*
 * One connection plan: id, label, connection limit, duration and price text.
 */
package com.bridalin.flujotv.data

data class ConnectionPlan(
    val id: String,
    val label: String,
    val maxConnections: Int,
    val durationTip: String,
    val pricePlaceholder: String,
)
