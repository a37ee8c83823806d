/*
 * Holds one on-demand catalog entry as an immutable value; the first seven fields must be passed,
 * and the last five default to null or an empty genres list.
 */
package com.bridalin.flujotv.data.catalog

data class CatVod(
    val streamId: Int,
    val name: String,
    val icon: String?,
    val categoryId: String?,
    val rating: Double,
    val added: Long,
    val ext: String,
    val directUrl: String? = null,
    val itemId: String? = null,
    val plot: String? = null,
    val year: String? = null,
    val genres: List<String> = emptyList()
)
