/*
 * Shows the right-hand panel of the live TV tab, picking one pane from the shared mode state:
 * banners, categories, a channel list or search. Clicks move the mode forward, from banners to
 * categories and from a picked category to its channels. In the channel and search panes, OK on
 * the channel already in preview calls onFullscreen, and OK on any other channel calls
 * onSelectChannel. Favourites are toggled through toggleFav with the given context.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogSnapshot
import com.bridalin.flujotv.data.catalog.LocalPrefs

/** Panel derecho de la pestaña de TV en vivo según [modeState]. */
@Composable
internal fun TvLiveTabRightContent(
    modifier: Modifier,
    modeState: MutableState<RightMode>,
    snapshot: CatalogSnapshot,
    banners: List<BannerItem>,
    favsState: State<Set<String>>,
    historyState: State<List<String>>,
    catIdState: MutableState<String>,
    channels: List<CatLive>,
    queryState: MutableState<String>,
    previewChannel: CatLive?,
    onSelectChannel: (CatLive) -> Unit,
    onFullscreen: () -> Unit,
    onBannerClick: (BannerItem) -> Unit,
    ctx: Context,
) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Any mode not listed below falls to the empty else branch, so the panel stays blank.
        when (modeState.value) {
            // The lambda is remembered once with no keys, so it keeps writing to the modeState
            // captured on first composition.
            RightMode.BANNER -> BannerPane(
                banners = banners,
                onClick = onBannerClick,
                onOpenList = remember { { modeState.value = RightMode.CATEGORIES } },
            )
            // Favourites hold LocalPrefs.liveKey values, not raw ids, so each channel id is mapped
            // before the lookup. For example, if two of 50 live channels have their keys in the
            // set, favCount is 2. onPick stores the category id before switching to CHANNELS, so
            // the channel pane reads the new id.
            RightMode.CATEGORIES -> CategoryList(
                snapshot = snapshot,
                favCount = snapshot.live.count { LocalPrefs.liveKey(it.id) in favsState.value },
                histCount = historyState.value.size,
                selected = catIdState.value,
                onPick = remember {
                    { id: String -> catIdState.value = id; modeState.value = RightMode.CHANNELS }
                },
            )
            // The ids "__hist__", "__fav__" and "__all__" get fixed titles, and any other id uses
            // the matching category name, or "Canales" if no category has that id. onPick is keyed
            // on previewChannel, so it compares against the current preview.
            RightMode.CHANNELS -> ChannelList(
                title = when (catIdState.value) {
                    "__hist__" -> "Historial"
                    "__fav__" -> "Favoritos"
                    "__all__" -> "Lista de canales"
                    else -> snapshot.liveCats.find { it.id == catIdState.value }?.name ?: "Canales"
                },
                channels = channels,
                emptyText = when (catIdState.value) {
                    "__fav__" -> "Aún no tienes favoritos.\nMantén OK o pulsa MENÚ sobre un canal."
                    "__hist__" -> "Aún no hay canales con más de 30s vistos."
                    else -> "Sin canales."
                },
                activeId = previewChannel?.id,
                favs = favsState.value,
                onPick = remember(previewChannel, onFullscreen, onSelectChannel) {
                    { c: CatLive ->
                        // OK en el canal ya seleccionado abre fullscreen;
                        // OK en otro canal cambia el preview.
                        if (c.id == previewChannel?.id) onFullscreen() else onSelectChannel(c)
                    }
                },
                onFav = { c -> toggleFav(ctx, c) },
            )
            // The results are the same channels list passed in, with no filtering here, and each
            // edit to the query is written straight back to queryState.
            RightMode.SEARCH -> SearchPane(
                query = queryState.value,
                onQuery = remember { { q: String -> queryState.value = q } },
                results = channels,
                activeId = previewChannel?.id,
                favs = favsState.value,
                onPick = remember(previewChannel, onFullscreen, onSelectChannel) {
                    { c: CatLive ->
                        if (c.id == previewChannel?.id) onFullscreen() else onSelectChannel(c)
                    }
                },
                onFav = { c -> toggleFav(ctx, c) },
            )
            else -> {}
        }
    }
}
