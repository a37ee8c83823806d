/*
 * Bundles live categories, live streams and VOD streams with one output extension.
 */
package com.bridalin.flujotv.data.xtream

data class XtreamCatalog(
    val categories: List<XtreamLiveCategoryDto>,
    val streams: List<XtreamLiveStreamDto>,
    val vodStreams: List<XtreamVodStreamDto>,
    val outputExtension: String,
)
