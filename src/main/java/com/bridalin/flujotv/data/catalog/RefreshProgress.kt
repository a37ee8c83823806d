/*
 * Immutable progress snapshot: an active flag, step states for movies, series and TV, status text,
 * and an optional error.
 */
package com.bridalin.flujotv.data.catalog

data class RefreshProgress(
    val active: Boolean = false,
    val movies: StepState = StepState.PENDING,
    val series: StepState = StepState.PENDING,
    val tv: StepState = StepState.PENDING,
    val status: String = "Iniciando…",
    val error: String? = null
)
