package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bridalin.flujotv.data.catalog.CatalogSnapshot
import kotlin.jvm.internal.Lambda

private class BannerDetailLookup(
    private val snapshot: State<CatalogSnapshot>,
    private val overlayState: MutableState<Overlay>,
) : Lambda<Unit>(1), (BannerItem) -> Unit {
    override fun invoke(b: BannerItem) {
        val tile: Tile? = bannerTile(snapshot.value, b)
        // A vod id with no matching movie still falls through to the series; if neither matches,
        // the overlay stays unchanged.
        if (tile != null) overlayState.value = Overlay.Detail(tile)
    }
}

/** The detail tile a banner opens: its movie, else its series, else null. */
internal fun bannerTile(snapshot: CatalogSnapshot, b: BannerItem): Tile? {
    // A matching movie wins; otherwise the banner falls back to its series.
    return (b.vodId?.let { id ->
        snapshot.vod.firstOrNull { it.streamId == id }?.let { Tile.Movie(it) }
    }) ?: b.seriesId?.let { id ->
        snapshot.series.firstOrNull { it.seriesId == id }?.let { Tile.Show(it) }
    }
}
