package com.bridalin.flujotv.data

/**
 * Rows built without a style show their items as posters.
 */
data class HomeRow(
    val title: String,
    val items: List<VodItem>,
    /** Estilo visual de las tarjetas. Default = posters. */
    val style: RowStyle = RowStyle.POSTER,
)
