package com.bridalin.flujotv.data.jellyfin

/**
 * Represents a Jellyfin item.
 */
data class JellyfinItemDto(
  val id: String,
  val name: String,
  val overview: String? = null,
  val genres: List<String> = emptyList(),
  val communityRating: Double? = null,
  val productionYear: Int? = null,
  val imageTag: String? = null,
  val backdropTag: String? = null,
  val dateCreated: Long = 0,
  val type: String = "",
  val libraryName: String? = null,
  /** Temporada y episodio (ParentIndexNumber, IndexNumber) de un episodio. */
  val parentIndexNumber: Int? = null,
  val indexNumber: Int? = null
)
