package com.bridalin.flujotv.ui.tv

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.EpisodeInfo

// Row content for one episode in the lazy list of the detail screen.
private class TvDetailItemContent(
    private val items: List<Any?>,
    private val ctx: Context,
    private val credentials: XtreamCredentials,
    private val tile: Tile,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry of items must be an EpisodeInfo, or this cast throws ClassCastException.
        val ep = items[index] as EpisodeInfo
        // A tap plays the episode through PlayEpisodeAction. The label shows "Episodio <id>" when
        // the title is blank.
        FocusBox(
            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp).height(52.dp),
            style = FocusStyle.FILL,
            onClick = PlayEpisodeAction(ctx, credentials, ep, tile),
            content = {
                Text(ep.episode.toString() + "  " + ep.title.ifBlank { "Episodio ${ep.id}" }, maxLines = 1, overflow = TextOverflow.Ellipsis)
            },
        )
    }
}
