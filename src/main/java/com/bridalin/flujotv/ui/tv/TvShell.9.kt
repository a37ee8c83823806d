package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.bridalin.flujotv.data.catalog.CatLive

// A titled horizontal row of tiles.
@Composable
private fun TileRow(title: String, tiles: List<Tile>, onOpen: (Tile) -> Unit) {
    Column {
        RowTitle(title)
        LazyRow {
            // Keying by TileKey keeps each tile's state and scroll position across list updates;
            // keys must be unique per row.
            items(
                tiles,
                key = { TileKey(it) },
            ) { tile ->
                TileItem(tile, onOpen)
            }
        }
    }
}

// A titled horizontal row of live channel chips.
@Composable
private fun ChannelChips(title: String, chans: List<CatLive>, onChannel: (CatLive) -> Unit) {
    Column {
        RowTitle(title)
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chips are keyed by hash code, so no two channels here may share one; LazyRow rejects
            // duplicate keys.
            items(
                chans,
                key = { it.hashCode() },
            ) { chan ->
                ChannelChipItem(chan, onChannel)
            }
        }
    }
}
