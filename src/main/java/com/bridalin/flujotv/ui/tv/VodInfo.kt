package com.bridalin.flujotv.ui.tv

/** Metadatos del panel de detalle VOD. */
internal data class VodInfo(
    val plot: String?, val director: String?, val cast: String?,
    val genre: String?, val year: String?, val backdrop: String?,
    val duration: String?
)
