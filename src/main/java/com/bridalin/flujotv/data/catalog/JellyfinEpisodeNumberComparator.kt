package com.bridalin.flujotv.data.catalog

import kotlin.comparisons.compareValues

/**
 * Compara dos episodios por número, para ordenar una temporada Jellyfin.
 */
internal fun jellyfinEpisodeNumberComparator(): Comparator<EpisodeInfo> =
    Comparator { a, b -> compareValues(a.episode, b.episode) }
