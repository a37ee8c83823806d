package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.catalog.CatLive

// A background column holding a title, an optional empty-state message and a lazy
// list of live channels; focus is requested through `first` whenever the title changes.
@Composable
private fun ChannelList(
    title: String,
    channels: List<CatLive>,
    emptyText: String,
    playingId: String,
    favs: Set<String>,
    onPick: (CatLive) -> Unit,
    onFav: (CatLive) -> Unit,
) {
    // Remembered so every recomposition and every row share one requester.
    val first = remember { FocusRequester() }
    // Keyed on the title, so focus returns to the requester each time a different list is shown.
    // runCatching absorbs the exception Compose throws when no row has attached the requester, as
    // with an empty list.
    LaunchedEffect(title) { runCatching { first.requestFocus() } }
    Column(Modifier.fillMaxSize().background(Color(0xCC0A0A0F), RoundedCornerShape(8.dp))) {
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(12.dp))
        if (channels.isEmpty()) {
            Text(emptyText, color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // LazyColumn throws on duplicate keys, so channel ids must be unique; keying by id
            // also keeps each row's state with its channel when the list reorders.
            items(channels, key = { it.id }) { c ->
                channelRow(channels, playingId, favs, c, channels.indexOf(c), first, onPick, onFav)
            }
        }
    }
}
