/*
 * Describes one VOD item, whose category, rating and container extension may all be null.
 */
package com.bridalin.flujotv.data.xtream

data class XtreamVodStreamDto(
    val num: Int,
    val name: String,
    val streamId: Int,
    val streamIcon: String?,
    val categoryId: String?,
    val rating: String?,
    val containerExtension: String?,
)
