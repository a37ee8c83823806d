/*
 * Returns null as the content type for every episode, whatever it holds.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.EpisodeInfo

private object NullEpisodeContentType : (EpisodeInfo) -> Nothing? {
    override fun invoke(item: EpisodeInfo): Nothing? = null
}
