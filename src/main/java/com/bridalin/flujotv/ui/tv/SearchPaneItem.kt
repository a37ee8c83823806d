/*
 * Renders one search-result row per lazy-list index, flagging the playing channel and favorites,
 * with no focus requester attached.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.LocalPrefs

internal class SearchPaneItem(
    private val items: List<CatLive>,
    private val playingId: String?,
    private val favs: Set<String>,
    private val onPick: (CatLive) -> Unit,
    private val onFav: (CatLive) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val ch = items.get(index)
        // The favorite check goes through LocalPrefs.liveKey, so favs must hold keys in that form
        // rather than raw ids.
        ChannelRow(
            ch, ch.id == playingId, LocalPrefs.liveKey(ch.id) in favs,
            Modifier, { onPick(ch) }, { onFav(ch) },
        )
    }
}
