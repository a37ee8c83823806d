/*
 * Click handler that opens TvPlay on the episode URL built from the credentials, showing the tile
 * image and a caption made from the tile title.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.EpisodeInfo

internal class PlayEpisodeAction(
    private val ctx: Context,
    private val credentials: XtreamCredentials,
    private val ep: EpisodeInfo,
    private val tile: Tile,
) : () -> Unit {
    override fun invoke() {
        // Season 1, episode 2 of a tile titled Show gives "Show · T1E2".
        TvPlay.open(
            ctx,
            TvPlay.episodeUrl(credentials, ep),
            "${tile.title} · T${ep.season}E${ep.episode}",
            tile.image,
        )
    }
}
