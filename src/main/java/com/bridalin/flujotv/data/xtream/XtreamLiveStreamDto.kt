/*
 * Describes one live channel, whose icon and EPG channel id may be null.
 */
package com.bridalin.flujotv.data.xtream

data class XtreamLiveStreamDto(
    val num: Int,
    val name: String,
    val streamId: Int,
    val streamIcon: String?,
    val categoryId: String,
    val epgChannelId: String?,
)
