/*
 * Builds the home tab as a single LazyColumn. Four fixed items come first: a header with the mark
 * and search pill, a scrolling tab strip, a banner carousel and a row of five shortcuts. One
 * section follows for each entry of PlaceholderCatalog.homeRows, and every section picks its card
 * layout from the row's RowStyle. All content is read from PlaceholderCatalog. The only state is
 * the selected tab index, which moves the underline but is not read anywhere else here, so it does
 * not change what is listed.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.HomeBanner
import com.bridalin.flujotv.data.HomeRow
import com.bridalin.flujotv.data.PlaceholderCatalog
import com.bridalin.flujotv.data.RowStyle
import com.bridalin.flujotv.data.VodItem
import com.bridalin.flujotv.ui.components.FlujoMark
import com.bridalin.flujotv.ui.components.PosterArtwork
import com.bridalin.flujotv.ui.components.PosterCard
import com.bridalin.flujotv.ui.components.QuickEntry
import com.bridalin.flujotv.ui.components.SearchPill
import com.bridalin.flujotv.ui.components.SectionHeader
import com.bridalin.flujotv.ui.components.UnderlineTab
import com.bridalin.flujotv.ui.components.placeholderBrush
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange

/** Home tab: search bar, section tabs, banners, quick entries and the catalog rows. */
@Composable
fun HomeScreen(contentPadding: PaddingValues = PaddingValues()) {
    // The index points into PlaceholderCatalog.homeTabs and starts at 0, so the first tab is
    // underlined. remember keeps it across recompositions, but not once the screen leaves
    // composition.
    var tab by remember { mutableIntStateOf(0) }
    // Only the bottom part of the caller's padding is used, plus 16 dp, so the last row can scroll
    // clear of whatever sits below. The top edge is handled by statusBarsPadding instead.
    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding() + 16.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                FlujoMark()
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the pill all the width left after the mark and the 10 dp gap.
                SearchPill("Buscar", Modifier.weight(1f))
            }
        }
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) {
                // Each tab compares its own index with tab and writes that index back when
                // clicked, so the clicked tab becomes the only underlined one.
                itemsIndexed(PlaceholderCatalog.homeTabs) { i, label -> UnderlineTab(label, tab == i) { tab = i } }
            }
        }
        item {
            LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Banners are keyed by id, so ids must be unique in the list, because LazyRow
                // rejects duplicate keys.
                items(PlaceholderCatalog.banners, key = { it.id }) { BannerCard(it) }
            }
        }
        item {
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                // No onClick is passed, so every shortcut uses QuickEntry's default handler.
                QuickEntry(Icons.Filled.LiveTv, "En vivo")
                QuickEntry(Icons.Filled.Movie, "Películas")
                QuickEntry(Icons.Filled.VideoLibrary, "Series")
                QuickEntry(Icons.Filled.PlayCircle, "Drama")
                QuickEntry(Icons.Filled.Favorite, "Favoritos")
            }
        }
        // Rows are keyed by title, so two rows with the same title would clash as duplicate keys.
        items(PlaceholderCatalog.homeRows, key = { it.title }) { HomeRowSection(it) }
    }
}

@Composable
private fun BannerCard(banner: HomeBanner) {
    // Each banner is a fixed 300 by 150 dp card with its background brush from
    // placeholderBrush(banner.id). BottomStart anchors the tag, title and subtitle to the
    // lower-left corner. The title and subtitle are each held to one line with an ellipsis, so
    // long text cannot push past the card.
    Box(
        Modifier.width(300.dp).height(150.dp).clip(RoundedCornerShape(8.dp)).background(placeholderBrush(banner.id)),
        contentAlignment = Alignment.BottomStart,
    ) {
        Column(Modifier.padding(12.dp)) {
            // The tag is drawn as a small orange chip. clip before background rounds its corners,
            // and padding after background keeps the orange around the text.
            Text(
                banner.tag,
                color = FlujoOnDark,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(3.dp)).background(FlujoOrange).padding(horizontal = 5.dp, vertical = 1.dp),
            )
            Text(banner.title, color = FlujoOnDark, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(banner.subtitle, color = FlujoOnDarkMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

// One catalog row: its header, then the items as posters, ranked posters (TOP10) or wide cards.
@Composable
private fun HomeRowSection(row: HomeRow) {
    Column {
        SectionHeader(row.title)
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(9.dp)) {
            // Items are keyed by id within a row. The index i is used only for the TOP10
            // numbering.
            itemsIndexed(row.items, key = { _, item -> item.id }) { i, item ->
                when (row.style) {
                    RowStyle.POSTER -> PosterCard(item)
                    RowStyle.TOP10 -> Row(verticalAlignment = Alignment.Bottom) {
                        // The rank is 1-based: the first item (i = 0) shows 1 and the tenth shows
                        // 10. Alignment.Bottom lines up the numeral's bottom edge with the
                        // poster's bottom edge.
                        Text("${i + 1}", color = FlujoOrange, fontSize = 44.sp, fontWeight = FontWeight.Black)
                        PosterCard(item)
                    }
                    RowStyle.LANDSCAPE -> LandscapeCard(item)
                }
            }
        }
    }
}

@Composable
private fun LandscapeCard(item: VodItem) {
    Column(Modifier.width(180.dp)) {
        // aspectRatio(16f / 9f) on the full 180 dp width gives a height of 180 × 9 / 16 = 101.25
        // dp. placeholderBrush gets a second argument of false here, unlike BannerCard's
        // one-argument call.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(6.dp)).background(placeholderBrush(item.id, false))) {
            PosterArtwork(item.title)
        }
        // The title sits 4 dp under the image and is held to one line with an ellipsis, so every
        // card in the row keeps the same height.
        Text(item.title, color = FlujoOnDark, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
    }
}
