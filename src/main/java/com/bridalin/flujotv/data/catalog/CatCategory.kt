package com.bridalin.flujotv.data.catalog

/** Categoría del catálogo (en vivo, películas o series): id del servidor y nombre visible. */
data class CatCategory(val id: String, val name: String)
