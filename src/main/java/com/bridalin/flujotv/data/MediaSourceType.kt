/*
 * Maps a stored text value to a source type, case- and space-insensitively; anything but JELLYFIN,
 * null included, gives XTREAM.
 */
package com.bridalin.flujotv.data

enum class MediaSourceType {
    XTREAM,
    JELLYFIN;

    companion object {
        fun fromStored(raw: String?): MediaSourceType =
            when (raw?.trim()?.uppercase()) {
                "JELLYFIN" -> JELLYFIN
                else -> XTREAM
            }
    }
}
