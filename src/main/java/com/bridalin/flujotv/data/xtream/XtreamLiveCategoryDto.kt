/*
 * Pairs a category id with its name, which streams match by categoryId.
 */
package com.bridalin.flujotv.data.xtream

data class XtreamLiveCategoryDto(
    val categoryId: String,
    val categoryName: String,
)
