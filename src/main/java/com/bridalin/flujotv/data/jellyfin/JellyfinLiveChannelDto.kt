package com.bridalin.flujotv.data.jellyfin

/**
 * Represents a Live TV channel item from Jellyfin.
 */
data class JellyfinLiveChannelDto(

  val id: String,

  val name: String,

  val number: Int,

  val channelType: String?,

  val imageTag: String?,

  val channelGroup: String? = null,

  val tags: List<String> = emptyList()
) {

    // Categoría correcta (no depende del channelType)
    fun resolvedGroup(): String {

        // A blank or null channelGroup falls back to the first non-blank tag; with neither,
        // returns an empty string.
        return channelGroup
            ?.takeIf { it.isNotBlank() }
            ?: tags.firstOrNull { it.isNotBlank() }
            ?: ""
    }

}
