/*
 * Holds one live catalog entry as an immutable value; directUrl is null unless given.
 */
package com.bridalin.flujotv.data.catalog

data class CatLive(
    val id: String,
    val streamId: Int?,
    val num: Int,
    val name: String,
    val icon: String?,
    val categoryId: String,
    val epgId: String?,
    val directUrl: String? = null
)
