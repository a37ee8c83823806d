/*
 * Live TV category with its id, name and channel count.
 */
package com.bridalin.flujotv.data

data class LiveCategory(
    val id: String,
    val name: String,
    val channelCount: Int,
)
