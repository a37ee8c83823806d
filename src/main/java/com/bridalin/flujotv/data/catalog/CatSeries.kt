/*
 * Holds one series catalog entry as an immutable value; generated equals and copy cover all eleven
 * fields, and itemId defaults to null.
 */
package com.bridalin.flujotv.data.catalog

data class CatSeries(
    val seriesId: Int,
    val name: String,
    val cover: String?,
    val backdrop: String?,
    val categoryId: String?,
    val rating: Double,
    val lastModified: Long,
    val plot: String?,
    val genre: String?,
    val year: String?,
    val itemId: String? = null
)
