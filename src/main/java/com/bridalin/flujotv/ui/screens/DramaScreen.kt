/*
 * Renders a full-screen, vertically swiped feed of short-drama pages, with one page for each entry
 * of PlaceholderCatalog.dramas. DramaScreen owns all of the screen's state: the pager position,
 * the selected top tab and two lists of drama ids. It hands each DramaPage only booleans and click
 * callbacks, so DramaPage keeps no state of its own. Every page stacks artwork, a dark scrim, a
 * play button, a right-hand action rail built from RailAction, and a bottom metadata block, and
 * the top tab row is drawn over whichever page is showing.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.DramaItem
import com.bridalin.flujotv.data.PlaceholderCatalog
import com.bridalin.flujotv.ui.components.PosterArtwork
import com.bridalin.flujotv.ui.components.UnderlineTab
import com.bridalin.flujotv.ui.components.flatClick
import com.bridalin.flujotv.ui.components.placeholderBrush
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoGold
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoOrangeLight
import com.bridalin.flujotv.ui.theme.FlujoOrangeRed

/** Short dramas — vertical swipe of full-screen episode reels. */
@Composable
fun DramaScreen(contentPadding: PaddingValues = PaddingValues()) {
    val dramas = PlaceholderCatalog.dramas
    // The page count is read through a lambda, so the pager gets dramas.size whenever it asks for
    // it; an empty catalog gives a pager with zero pages, and no DramaPage is composed.
    val pager = rememberPagerState(pageCount = { dramas.size })
    // tab only decides which UnderlineTab is drawn as selected; nothing in the pager reads it, so
    // switching tabs leaves the same reels in place. It is held with remember, so it survives
    // recomposition but resets when the screen leaves composition.
    var tab by remember { mutableIntStateOf(0) }
    // liked and saved hold drama ids, not page indices, and membership is tested with in. Because
    // they are snapshot-state lists, any change to them recomposes the pages that read them.
    val liked = remember { mutableStateListOf<String>() }
    val saved = remember { mutableStateListOf<String>() }

    // Only the bottom inset from contentPadding is applied. The top is left open so the reels run
    // under the status bar, and the top Row adds statusBarsPadding itself.
    Box(
        Modifier
            .fillMaxSize()
            .background(FlujoBlack)
            .padding(bottom = contentPadding.calculateBottomPadding()),
    ) {
        // Box children are drawn in order, so the pager comes first and the top Row is painted
        // over it. Each page looks up its DramaItem by page index and passes the list, the index
        // and the matching id list into ToggleLikeAction and ToggleSavedAction.
        VerticalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
            DramaPage(
                item = dramas[page],
                liked = dramas[page].id in liked,
                saved = dramas[page].id in saved,
                onLike = ToggleLikeAction(dramas, page, liked),
                onSave = ToggleSavedAction(dramas, page, saved),
            )
        }

        // Top chrome.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent)))
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UnderlineTab("Recomendado", tab == 0) { tab = 0 }
            UnderlineTab("Siguiendo", tab == 1) { tab = 1 }
            UnderlineTab("Ranking", tab == 2) { tab = 2 }
            // The weighted Spacer takes all leftover width, which pushes the search icon to the
            // right edge after the three tabs.
            Spacer(Modifier.weight(1f))
            Icon(Icons.Filled.Search, contentDescription = "Buscar", tint = Color.White, modifier = Modifier.padding(end = 8.dp).size(24.dp))
        }
    }
}

@Composable
private fun DramaPage(item: DramaItem, liked: Boolean, saved: Boolean, onLike: () -> Unit, onSave: () -> Unit) {
    // The background brush is given item.id, while the avatar further down builds its brush from
    // the title.
    Box(Modifier.fillMaxSize().background(placeholderBrush(item.id))) {
        // Everything after the artwork is painted over it. The scrim stays transparent down to 55%
        // of the page height, then darkens to 90% black at the bottom, which shades the lower 45%
        // behind the white text.
        PosterArtwork(item.title)

        // Bottom overlay scrim.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.55f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.9f),
                ),
            ),
        )

        // Center play button.
        Box(
            Modifier.align(Alignment.Center).size(64.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.35f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.PlayArrow, contentDescription = "Reproducir", tint = Color.White.copy(alpha = 0.9f), modifier = Modifier.size(42.dp))
        }

        // Right action rail.
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 10.dp, bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The avatar shows the first character of the title; take(1) returns an empty string
            // for an empty title rather than throwing.
            Box(
                Modifier.size(46.dp).clip(CircleShape).border(2.dp, Color.White, CircleShape)
                    .background(placeholderBrush(item.title, false)),
                contentAlignment = Alignment.Center,
            ) { Text(item.title.take(1), color = Color.White, fontWeight = FontWeight.Black) }
            // For the like action the label is item.likes, so the count text also becomes the
            // icon's content description. liked switches both the icon shape and its tint.
            RailAction(if (liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, item.likes, if (liked) FlujoOrangeRed else Color.White, onLike)
            RailAction(if (saved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder, "Seguir", if (saved) FlujoGold else Color.White, onSave)
            // These two actions and the series row below use DramaPageEmptyActionA, B and C
            // instead of callbacks passed down from DramaScreen.
            RailAction(Icons.Filled.VideoLibrary, "Episodios", Color.White, DramaPageEmptyActionA)
            RailAction(Icons.Filled.Share, "Compartir", Color.White, DramaPageEmptyActionB)
        }

        // Bottom meta.
        Column(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = 14.dp, end = 80.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The meta column stops 80dp short of the right edge to leave room for the rail, which
            // sits 120dp above the bottom so the two do not overlap. Each tag becomes its own chip
            // in a single Row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                item.tags.forEach { Box(Modifier.padding(end = 6.dp).clip(RoundedCornerShape(3.dp)).background(Color.White.copy(alpha = 0.18f)).padding(horizontal = 6.dp, vertical = 2.dp)) { Text(it, color = Color.White, fontSize = 10.sp) } }
            }
            Spacer(Modifier.height(6.dp))
            Text(item.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("EP ${item.episode} / ${item.totalEpisodes}", color = FlujoOrangeLight, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // The synopsis is cut to two lines with an ellipsis, so the meta block keeps a bounded
            // height.
            Text(item.synopsis, color = FlujoOnDarkMuted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(10.dp))
            // flatClick comes after clip and background but before padding, so the whole 38dp row,
            // including its horizontal padding, reacts to clicks.
            Row(
                modifier = Modifier.fillMaxWidth().height(38.dp).clip(RoundedCornerShape(6.dp))
                    .background(Color.White.copy(alpha = 0.12f)).flatClick(DramaPageEmptyActionC).padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.VideoLibrary, contentDescription = null, tint = FlujoOrange, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                // weight(1f) lets this text take the remaining width, which keeps the › marker
                // pinned at the row's end.
                Text("Ver serie completa · ${item.totalEpisodes} episodios", color = Color.White, fontSize = 12.sp, modifier = Modifier.weight(1f))
                Text("›", color = Color.White, fontSize = 18.sp)
            }
            Spacer(Modifier.height(10.dp))
            // Episode marker track.
            Box(Modifier.fillMaxWidth().height(2.dp).background(Color.White.copy(alpha = 0.2f))) {
                // The filled part is a fixed 0.32 of the track width. On a 360dp-wide screen the
                // track is 360 − 14 − 80 = 266dp, so the bar is about 85dp.
                Box(Modifier.fillMaxWidth(0.32f).fillMaxHeight().background(FlujoOrange))
            }
        }
    }
}

@Composable
private fun RailAction(icon: ImageVector, label: String, tint: Color, onClick: () -> Unit) {
    // The click modifier sits on the whole Column, so tapping either the icon or the label runs
    // onClick. label serves both as the visible text and as the icon's content description.
    Column(
        modifier = Modifier.flatClick(onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(30.dp))
        Text(label, color = Color.White, fontSize = 10.sp)
    }
}
