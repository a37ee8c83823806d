/*
 * Maps an episode to its id, for use as an item key.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.EpisodeInfo

private object EpisodeIdKey : (EpisodeInfo) -> Any {
    override fun invoke(item: EpisodeInfo): Any = item.id
}
