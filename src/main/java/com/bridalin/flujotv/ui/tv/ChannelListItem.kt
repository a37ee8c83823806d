/*
 * Renders one channel row per lazy-list index. Each row is flagged as playing when its id equals
 * playingId, and as a favorite when its key is in favs. The initial-focus requester goes only to
 * the row whose id matches the first entry of channels.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.LocalPrefs

internal class ChannelListItem(
    private val items: List<CatLive>,
    private val playingId: String?,
    private val favs: Set<String>,
    private val channels: List<CatLive>,
    private val first: FocusRequester,
    private val onPick: (CatLive) -> Unit,
    private val onFav: (CatLive) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val ch = items.get(index)
        // El primer canal de la lista recibe el foco inicial
        val mod = if (ch.id == channels.first().id) Modifier.focusRequester(first) else Modifier
        ChannelRow(
            ch, ch.id == playingId, LocalPrefs.liveKey(ch.id) in favs,
            mod, { onPick(ch) }, { onFav(ch) },
        )
    }
}
