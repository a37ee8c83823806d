/*
 * Shows the live TV tab: a preview player, an actions strip and a side panel that switches between
 * a banner carousel, a category list, a channel list and a search pane. TvLiveTab holds the panel
 * mode, chosen category, search text, and the preview's playback state and bitrate in remembered
 * holders. It passes the holders themselves to the child composables so they can write them. From
 * the catalog snapshot plus the favourites and history flows in LocalPrefs, it derives the one
 * channel list that the panel shows. The Back key unwinds the open view one level at a time. A
 * channel counts as watched after 30 s of uninterrupted playback.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.CatalogSnapshot
import com.bridalin.flujotv.data.catalog.LocalPrefs
import kotlin.math.max
import kotlinx.coroutines.delay

/**
 * Sentinel category ids for the three synthetic rows (whole list, favourites, history). catId is
 * compared against these before the liveByCat lookup, and they share the LazyColumn key space with
 * real category ids in CategoryList.
 */
private const val CAT_ALL = "__all__"
private const val CAT_FAV = "__fav__"
private const val CAT_HIST = "__hist__"

/**
 * The parent owns which channel is previewed and its URL, and learns of a choice through
 * onSelectChannel. This composable owns only the browsing state and the preview's reported state.
 */
@Composable
fun TvLiveTab(
    snapshot: CatalogSnapshot,
    previewChannel: CatLive?,
    previewUrl: String?,
    onSelectChannel: (CatLive) -> Unit,
    onFullscreen: () -> Unit,
    banners: List<BannerItem>,
    onBannerClick: (BannerItem) -> Unit,
) {
    // Needed outside composition: the history timer writes through it, and it is handed down to
    // the side panel.
    val ctx = LocalContext.current
    // The flows are collected as State so the tab recomposes when favourites or history change.
    // The State objects, not just their values, go to TvLiveTabRightContent.
    val favsState = LocalPrefs.favorites.collectAsState()
    val historyState = LocalPrefs.history.collectAsState()
    val favs by favsState
    val history by historyState

    // The view starts on the banner with the whole list selected and an empty query. Each holder
    // is shared with the children, so a write there is what the delegated reads here see.
    val modeState = remember { mutableStateOf(RightMode.BANNER) }
    var mode by modeState
    val catIdState = remember { mutableStateOf(CAT_ALL) }
    val catId by catIdState
    val queryState = remember { mutableStateOf("") }
    val query by queryState
    // These are written by the player box, which receives the holders. playState drives the
    // history timer below, and kbps is only displayed.
    val playStateHolder = remember { mutableStateOf(PreviewState.IDLE) }
    val playState by playStateHolder
    val kbps = remember { mutableLongStateOf(0L) }

    // Back anida lo que abriste: lista → categorías → destacados.
    // Solo atrapa el back cuando hay una vista abierta.
    BackHandler(enabled = (mode != RightMode.BANNER)) {
        // From a channel list opened from favourites or history, Back goes straight to the banner.
        // From a real category's list it goes back to the categories. Any other open view, such as
        // categories or search, returns to the banner. On the banner the handler is disabled, so
        // Back reaches outer handlers.
        mode = when (mode) {
            RightMode.CHANNELS -> if (catId == CAT_FAV || catId == CAT_HIST)
                RightMode.BANNER else RightMode.CATEGORIES
            else -> RightMode.BANNER
        }
    }

    // Tras 30 s reproduciendo, el canal pasa al historial.
    LaunchedEffect(previewChannel?.id, playState) {
        val ch = previewChannel ?: return@LaunchedEffect
        if (playState == PreviewState.PLAYING) {
            delay(30_000)
            LocalPrefs.pushHistory(ctx, ch.id)
        }
    }

    // Lista activa: filtro de categoría + búsqueda.
    val channels = remember(snapshot, catId, favs, history, query, mode) {
        when {
            mode == RightMode.SEARCH -> {
                // Búsqueda plana por nombre cuando hay ≥2 caracteres (máx. 200 resultados).
                if (query.length < 2) emptyList()
                else {
                    // Both the query and each name go through the same norm call, so matching
                    // happens on the normalised forms of both sides.
                    val q = CatalogRepository.norm(query)
                    snapshot.live.filter { CatalogRepository.norm(it.name).contains(q) }.take(200)
                }
            }
            // Favourites keep snapshot order and are matched through liveKey, the same key that
            // toggleFav writes.
            catId == CAT_FAV -> snapshot.live.filter { LocalPrefs.liveKey(it.id) in favs }
            catId == CAT_HIST -> {
                // History keeps its own order, and stored ids no longer present in the snapshot
                // are dropped by mapNotNull. If ids repeat in the snapshot, associateBy keeps the
                // last channel.
                val byId = snapshot.live.associateBy { it.id }
                history.mapNotNull { h -> byId[h] }
            }
            catId == CAT_ALL -> snapshot.live
            else -> snapshot.liveByCat[catId].orEmpty()
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Below 600 dp of width the layout stacks vertically; at 600 dp or more the panel sits
        // beside the player.
        val narrow = maxWidth < 600.dp

        if (narrow) {
            // ── móvil: columna (player arriba, lista debajo) ────────────────
            Column(modifier = Modifier.fillMaxSize().padding(6.dp)) {
                // The player keeps a 16:9 box sized from the full width;
                // matchHeightConstraintsFirst = false makes width the first constraint tried.
                TvLiveTabPlayerBox(previewChannel, previewUrl, onFullscreen, playStateHolder, kbps)(
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f, matchHeightConstraintsFirst = false),
                )
                // Gets the state holders and the current list, so its controls can change mode,
                // category or query directly.
                TvLiveTabActions(snapshot, channels, modeState, catIdState, queryState)()
                // weight(1f) gives the panel all the height left under the player and the actions.
                TvLiveTabRightContent(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 8.dp),
                    modeState = modeState, catIdState = catIdState, queryState = queryState, snapshot = snapshot, channels = channels,
                    favsState = favsState, historyState = historyState, previewChannel = previewChannel, banners = banners,
                    onBannerClick = onBannerClick, onSelectChannel = onSelectChannel,
                    onFullscreen = onFullscreen, ctx = ctx,
                )
            }
        } else {
            // ── tablet/TV: player a la izquierda, panel derecho de 240/300 dp ──
            Row(modifier = Modifier.fillMaxSize()) {
                // The player column takes whatever width the fixed-width panel leaves.
                Column(modifier = Modifier.weight(1f).fillMaxHeight().padding(6.dp)) {
                    // Here the player fills the column height above the actions instead of keeping
                    // 16:9.
                    TvLiveTabPlayerBox(previewChannel, previewUrl, onFullscreen, playStateHolder, kbps)(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                    )
                    TvLiveTabActions(snapshot, channels, modeState, catIdState, queryState)()
                }
                // The panel is 240 dp on the banner and 300 dp for every other view, so opening a
                // list narrows the player by 60 dp.
                TvLiveTabRightContent(
                    modifier = Modifier.width(if (mode == RightMode.BANNER) 240.dp else 300.dp).fillMaxHeight()
                        .padding(start = 8.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
                    modeState = modeState, catIdState = catIdState, queryState = queryState, snapshot = snapshot, channels = channels,
                    favsState = favsState, historyState = historyState, previewChannel = previewChannel, banners = banners,
                    onBannerClick = onBannerClick, onSelectChannel = onSelectChannel,
                    onFullscreen = onFullscreen, ctx = ctx,
                )
            }
        }
    }
}

// Read/write accessors for the live TV tab's Compose state holders.
private fun getFavs(favs: State<Set<String>>): Set<String> = favs.value
private fun getHistory(history: State<List<String>>): List<String> = history.value
private fun getMode(mode: MutableState<RightMode>): RightMode = mode.value
private fun setMode(mode: MutableState<RightMode>, value: RightMode) { mode.value = value }
private fun getCatId(catId: MutableState<String>): String = catId.value
private fun setCatId(catId: MutableState<String>, value: String) { catId.value = value }
private fun setQuery(query: MutableState<String>, value: String) { query.value = value }
private fun getQuery(query: MutableState<String>): String = query.value
private fun getState(state: MutableState<PreviewState>): PreviewState = state.value
private fun setState(state: MutableState<PreviewState>, value: PreviewState) { state.value = value }
/**
 * MutableLongState is read and written through longValue, which avoids boxing the bitrate.
 */
private fun getKbps(kbps: MutableLongState): Long = kbps.longValue
private fun setKbps(kbps: MutableLongState, value: Long) { kbps.longValue = value }

// Toggles the channel's favourite status and confirms the change with a toast.
internal fun toggleFav(ctx: Context, ch: CatLive) {
    // toggleFavorite reports whether the key is now present. It is keyed by liveKey, so the
    // favourites filter in TvLiveTab sees the change.
    val added = LocalPrefs.toggleFavorite(ctx, LocalPrefs.liveKey(ch.id))
    Toast.makeText(ctx, if (added) "Añadido a favoritos" else "Eliminado de favoritos", Toast.LENGTH_SHORT).show()
}

/**
 * Layers draw in order on a black background: preview, logo when no channel, spinner, error text,
 * then the info bar. Later layers cover earlier ones. The whole pane is one focus target, and its
 * content receives the focused flag.
 */
@Composable
internal fun PlayerPane(modifier: Modifier, channel: CatLive?, url: String?,
                       state: PreviewState, kbps: Long,
                       onState: (PreviewState) -> Unit, onKbps: (Long) -> Unit,
                       onClick: () -> Unit) {
    FocusBox(modifier.background(Color.Black), FocusStyle.BORDER, RectangleShape,
        onClick = onClick) { focused ->
        VlcPreview(url, Modifier.fillMaxSize(), onStateChange = onState, onBitrate = onKbps)
        // Logo marca de agua cuando no hay canal
        if (channel == null) {
            Image(painterResource(R.drawable.ic_logo), null,
                Modifier.align(Alignment.Center).size(220.dp, 120.dp),
                contentScale = ContentScale.Fit, alpha = 0.5f)
        }
        // The spinner needs a URL and an IDLE or LOADING state. With no URL only the watermark
        // shows. The bitrate line appears once it is positive, so 0 keeps it hidden.
        if (url != null && (state == PreviewState.LOADING || state == PreviewState.IDLE)) {
            Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(Modifier.size(48.dp), color = FlujoTv.focusRed,
                    strokeWidth = 3.dp)
                if (kbps > 0) Text("$kbps Kb/s",
                    modifier = Modifier.padding(top = 10.dp),
                    color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        if (state == PreviewState.ERROR) {
            // The hint refers to this pane's own onClick, which the caller wires to fullscreen.
            Text("No se pudo reproducir la vista previa.\nPulsa OK para pantalla completa.",
                Modifier.align(Alignment.Center)
                    .background(Color(0xCC000000))
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center)
        }
        if (channel != null) {
            Row(
                Modifier.align(Alignment.BottomStart).fillMaxWidth()
                    .background(Color(0x99000000)).padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The dot is green only in PLAYING and muted in any other state.
                Box(Modifier.size(8.dp).background(
                    if (state == PreviewState.PLAYING) Color(0xFF2EA043) else FlujoTv.muted,
                    CircleShape))
                Text("  ${channel.num}. ${channel.name}", Modifier.weight(1f),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Shown only while this pane holds focus.
                if (focused) Text("OK: pantalla completa   ",
                    color = FlujoTv.muted, fontSize = 11.sp)
                if (kbps > 0) Text("⬇ ${kbps}Kb/s", color = Color.White, fontSize = 12.sp)
            }
        }
    }
}

// List glyph before the "Lista" label (the same glyph marks the Lista row among the categories).
private const val G_LIST = "☰"

// Rotating banner carousel with page dots, plus a button that opens the channel list.
@Composable
internal fun BannerPane(banners: List<BannerItem>, onClick: (BannerItem) -> Unit, onOpenList: () -> Unit) {
    // The effect restarts whenever the banner count changes and loops for as long as it runs. With
    // 0 or 1 banners it never advances. Example with 3 banners: idx goes 0, 1, 2, 0 every 8 s.
    var idx by remember { mutableIntStateOf(0) }
    LaunchedEffect(banners.size) {
        while (banners.size > 1) { delay(8000); idx = (idx + 1) % banners.size }
    }
    // idx is not reset when the list shrinks, so it is taken modulo the size. max(1, …) avoids a
    // modulo by zero: with no banners, idx % 1 is 0, getOrNull returns null, and the pane falls
    // back to the bundled image and the list title.
    val current = banners.getOrNull(idx % max(1, banners.size))

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FocusBox(
            modifier = Modifier.fillMaxWidth().weight(1f).background(Color(0xFF121212)),
            style = FocusStyle.BORDER, shape = RectangleShape,
            onClick = { current?.let(onClick) ?: onOpenList() }
        ) {
            if (current?.image != null) AsyncImage(current.image, current.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else Image(painterResource(R.drawable.banner_flujo), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // Darkens the bottom 120 dp, behind the title and dots.
            Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(120.dp).background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000)))))
            Column(Modifier.align(Alignment.BottomCenter).padding(horizontal = 12.dp, vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(current?.title ?: "Lista de canales", color = Color.White,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                if (banners.size > 1) Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(top = 6.dp)) {
                    // At most 8 dots are drawn; the wide red one is at idx % 8. Example: 5 banners
                    // with idx 3 highlight the fourth dot.
                    repeat(minOf(banners.size, 8)) { i ->
                        Box(Modifier.size(if (i == idx % 8) 10.dp else 5.dp, 5.dp)
                            .background(if (i == idx % 8) FlujoTv.focusRed else Color(0x88FFFFFF), RoundedCornerShape(3.dp)))
                    }
                }
            }
        }
        // A separate focus target that always opens the channel list, whatever the banner above
        // would do.
        FocusBox(Modifier.fillMaxWidth().padding(top = 6.dp).height(44.dp).background(FlujoTv.bg2, RoundedCornerShape(8.dp)),
            style = FocusStyle.FILL, onClick = onOpenList) { Text("$G_LIST  Lista", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
    }
}

// Amber background of the focused category row.
private val TvAmber = Color(0xFFFFB300)

// Lista de categorias en vivo; la primera fila pide el foco al entrar.
@Composable
internal fun CategoryList(snapshot: CatalogSnapshot, favCount: Int, histCount: Int, selected: String,
                         onPick: (String) -> Unit) {
    // Only the first row is tied to firstCat. Focus is requested once on entry, and runCatching
    // swallows the failure if that row is not yet attached.
    val firstCat = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { firstCat.requestFocus() } }
    // There are three fixed rows, then the snapshot's categories in order. A category missing from
    // liveByCat counts 0. Rebuilt only when the snapshot or the two counts change.
    val rows = remember(snapshot, favCount, histCount) {
        buildList {
            add(Triple(CAT_ALL, "Lista", snapshot.live.size))
            add(Triple(CAT_FAV, "Favoritos", favCount))
            add(Triple(CAT_HIST, "Historial", histCount))
            snapshot.liveCats.forEach { add(Triple(it.id, it.name, snapshot.liveByCat[it.id]?.size ?: 0)) }
        }
    }
    Column(Modifier.fillMaxSize().background(Color(0xCC141414), RoundedCornerShape(8.dp))) {
        Text("Categorías", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.padding(12.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            // The row id is the item key, so sentinel and category ids must not collide.
            items(rows, key = { it.first }) { row ->
                val (cid, name, count) = row
                // Focus state lives per item, keyed by its row id.
                var focused by remember { mutableStateOf(false) }
                val bg by animateColorAsState(if (focused) TvAmber else Color.Transparent, label = "catbg")
                val fg = if (focused) Color.Black else Color.White
                // focusRequester and onFocusChanged come before focusable so they act on it. The
                // background follows the outer 6 dp padding, so the amber highlight sits inset
                // from the list edges.
                Row(Modifier.fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 1.dp)
                    .focusRequester(if (row == rows.first()) firstCat else FocusRequester())
                    // Focus only highlights the row; OK (click) picks the category and opens its list.
                    .onFocusChanged { s ->
                        focused = s.isFocused
                    }
                    .focusable()
                    .clickable { onPick(cid) }
                    .background(bg, RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 11.dp)) {
                    Text(name, color = fg, fontSize = 14.sp, modifier = Modifier.weight(1f), maxLines = 2)
                    Text("$count", color = if (focused) Color.Black else Color(0xFF8A93A6), fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                }
            }
        }
    }
}

@Composable
internal fun ChannelRow(
    ch: CatLive, playing: Boolean, fav: Boolean, modifier: Modifier,
    onPick: () -> Unit, onFav: () -> Unit,
) {
    // Long press and the menu key both run onFav; OK runs onPick. selected flags the playing
    // channel for FocusBox.
    FocusBox(
        modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp).height(68.dp).then(
            // Canal en reproducción: relleno sutil.
            if (playing) Modifier.background(FlujoTv.focusFill) else Modifier
        ),
        FocusStyle.FILL,
        selected = playing,
        onLongClick = onFav, onMenuKey = onFav, onClick = onPick,
    ) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Numbers pad to three digits and negatives clamp to 0. Examples: 7 gives "007", -1
            // gives "000", 1234 stays "1234".
            Text(
                "%03d".format(ch.num.coerceAtLeast(0)),
                color = FlujoTv.muted, fontSize = 12.sp, modifier = Modifier.width(36.dp),
            )
            // Tablero neutro fijo; el logo se ajusta encima.
            Box(
                Modifier.size(40.dp)
                    .background(Color(0x22FFFFFF), RoundedCornerShape(6.dp)).padding(2.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A blank or null icon shows a "TV" text placeholder in the same 40 dp tile.
                if (!ch.icon.isNullOrBlank())
                    AsyncImage(model = ch.icon, contentDescription = null,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                else Text("TV", color = FlujoTv.muted, fontSize = 10.sp)
            }
            Column(Modifier.weight(1f).padding(start = 10.dp)) {
                Text(ch.name.uppercase(), color = Color.White, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
                // The subtitle is fixed text for every channel.
                Text("Sin información", color = FlujoTv.muted, fontSize = 11.sp, maxLines = 1)
            }
            // The heart and play marks are independent, so a playing favourite shows both.
            if (fav) Icon(painterResource(R.drawable.fl_ic_favorite_filled), null,
                Modifier.padding(end = 6.dp).size(20.dp), tint = FlujoTv.accent)
            if (playing)
                Icon(painterResource(R.drawable.fl_ic_play), null,
                    Modifier.size(18.dp), tint = FlujoTv.accent)
        }
    }
}

// One-lambda form for lists outside the live tab (favourites overlay): no playing or favourite
// marker, and a long press does nothing.
@Composable
internal fun ChannelRow(ch: CatLive, onPick: () -> Unit) = ChannelRow(ch, false, false, Modifier, onPick) {}

// A background column holding a title, an optional empty-state message and a lazy
// list of live channels; focus is requested through `first` whenever the title changes.
@Composable
internal fun ChannelList(
    title: String,
    channels: List<CatLive>,
    emptyText: String,
    activeId: String?,
    favs: Set<String>,
    onPick: (CatLive) -> Unit,
    onFav: (CatLive) -> Unit,
) {
    val first = remember { FocusRequester() }
    // If the requester is not attached, for example when the list is empty, the failure is
    // swallowed.
    LaunchedEffect(title) { runCatching { first.requestFocus() } }
    Column(Modifier.fillMaxSize().background(Color(0xCC0A0A0F), RoundedCornerShape(8.dp))) {
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(12.dp))
        // The empty-state text sits above the LazyColumn, which still takes the remaining space.
        if (channels.isEmpty()) {
            Text(emptyText, color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Items are keyed by channel id. The item builder receives the list, the active id,
            // the favourites and the shared requester, and is invoked with the item scope and the
            // channel's position found by indexOf.
            items(channels, key = { it.id }) { c ->
                ChannelListItem(channels, activeId, favs, channels, first, onPick, onFav)(this, channels.indexOf(c))
            }
        }
    }
}

/**
 * Stateless: the caller owns query and results, and every keystroke goes out through onQuery.
 */
@Composable
internal fun SearchPane(
    query: String,
    onQuery: (String) -> Unit,
    results: List<CatLive>,
    activeId: String?,
    favs: Set<String>,
    onPick: (CatLive) -> Unit,
    onFav: (CatLive) -> Unit,
) {
    // Al abrir el panel se pide el foco para el campo de texto; los fallos se ignoran.
    val fr = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { fr.requestFocus() } }
    Column(Modifier.fillMaxSize().background(Color(0xCC0A0A0F), RoundedCornerShape(8.dp))) {
        Text("Buscar canales", color = Color.White, fontSize = 15.sp,
             fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
        BasicTextField(
            value = query,
            onValueChange = onQuery,
            singleLine = true,
            textStyle = TextStyle(color = Color.White, fontSize = 15.sp),
            cursorBrush = SolidColor(FlujoTv.focusRed),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .focusRequester(fr)
                .background(FlujoTv.bg3, RoundedCornerShape(8.dp))
                .padding(12.dp),
            decorationBox = { inner ->
                if (query.isEmpty()) Text("Escribe un canal...", color = FlujoTv.muted, fontSize = 15.sp)
                inner()
            },
        )
        // This mirrors TvLiveTab's two-character threshold: below it a hint shows, otherwise the
        // count of results as given, which TvLiveTab caps at 200.
        Text(
            if (query.length < 2) "Mínimo 2 letras" else "Total: ${results.size}",
            color = FlujoTv.muted, fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Keys must be unique, so a duplicate id in results makes LazyColumn throw.
            items(results, key = { it.id }) { item ->
                SearchPaneItem(results, activeId, favs, onPick, onFav)(this, results.indexOf(item))
            }
        }
    }
}
