package com.bridalin.flujotv.ui.tv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.CatalogSnapshot
import com.bridalin.flujotv.data.catalog.LocalPrefs
import kotlinx.coroutines.delay

/**
 * Pseudo-category ids, resolved in channels before the liveByCat lookup.
 */
private const val CAT_ALL = "__all__"
private const val CAT_FAV = "__fav__"
private const val CAT_HIST = "__hist__"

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
    val ctx = LocalContext.current
    val favs by LocalPrefs.favorites.collectAsState()
    val history by LocalPrefs.history.collectAsState()

    var mode by remember { mutableStateOf(RightMode.BANNER) }
    var catId by remember { mutableStateOf(CAT_ALL) }
    var query by remember { mutableStateOf("") }
    var playState by remember { mutableStateOf(PreviewState.IDLE) }
    // Playback state lives here, not in PlayerBox, so it survives a switch between the narrow and
    // wide layouts.
    var kbps by remember { mutableLongStateOf(0L) }

    // Back anida lo que abriste: lista → categorías → destacados.
    // Solo atrapa el back cuando hay una vista abierta.
    BackHandler(enabled = (mode != RightMode.BANNER)) {
        mode = when (mode) {
            // Favorites and history go back straight to BANNER instead of CATEGORIES.
            RightMode.CHANNELS -> if (catId == CAT_FAV || catId == CAT_HIST)
                RightMode.BANNER else RightMode.CATEGORIES
            else -> RightMode.BANNER
        }
    }

    // Tras 30 s reproduciendo, el canal pasa al historial.
    LaunchedEffect(previewChannel?.id, playState) {
        val ch = previewChannel ?: return@LaunchedEffect
        if (playState == PreviewState.PLAYING) {
            // Changing previewChannel or playState restarts this effect and cancels the delay, so
            // a channel is recorded only after 30 s of unbroken PLAYING on the same id.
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
                    // Both the query and each name pass through norm, so they are compared in the
                    // same normalized form.
                    val q = CatalogRepository.norm(query)
                    snapshot.live.filter { CatalogRepository.norm(it.name).contains(q) }.take(200)
                }
            }
            // favs stores liveKey(id) values, not raw ids, so each channel is compared by its key.
            // The result keeps snapshot order.
            catId == CAT_FAV -> snapshot.live.filter { LocalPrefs.liveKey(it.id) in favs }
            catId == CAT_HIST -> {
                // The list follows history order. Ids missing from the current snapshot are
                // dropped; if two channels share an id, associateBy keeps the last one.
                val byId = snapshot.live.associateBy { it.id }
                history.mapNotNull { h -> byId[h] }
            }
            catId == CAT_ALL -> snapshot.live
            else -> snapshot.liveByCat[catId].orEmpty()
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Re-evaluated on every size change, so rotating or resizing across 600 dp swaps the
        // layout.
        val narrow = maxWidth < 600.dp

        if (narrow) {
            // ── móvil: columna (player arriba, lista debajo) ────────────────
            Column(modifier = Modifier.fillMaxSize().padding(6.dp)) {
                PlayerBox(
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f, matchHeightConstraintsFirst = false),
                    channel = previewChannel, url = previewUrl,
                    onFullscreen = onFullscreen, playState = playState, kbps = kbps,
                    onPlayStateChange = { playState = it }, onKbps = { kbps = it },
                )
                Actions(snapshot, channels, { mode = it }, { catId = it }, { query = it })
                RightPanel(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 8.dp),
                    mode = mode, catId = catId, query = query, snapshot = snapshot, channels = channels,
                    favs = favs, history = history, previewChannel = previewChannel, banners = banners,
                    onBannerClick = onBannerClick, onSelectChannel = onSelectChannel,
                    onFullscreen = onFullscreen, ctx = ctx,
                    setMode = { mode = it }, setCatId = { catId = it }, setQuery = { query = it },
                )
            }
        } else {
            // ── tablet/TV: player a la izquierda, panel derecho de 240/300 dp ──
            Row(modifier = Modifier.fillMaxSize()) {
                Column(modifier = Modifier.weight(1f).fillMaxHeight().padding(6.dp)) {
                    PlayerBox(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        channel = previewChannel, url = previewUrl,
                        onFullscreen = onFullscreen, playState = playState, kbps = kbps,
                        onPlayStateChange = { playState = it }, onKbps = { kbps = it },
                    )
                    Actions(snapshot, channels, { mode = it }, { catId = it }, { query = it })
                }
                RightPanel(
                    modifier = Modifier.width(if (mode == RightMode.BANNER) 240.dp else 300.dp).fillMaxHeight()
                        .padding(start = 8.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
                    mode = mode, catId = catId, query = query, snapshot = snapshot, channels = channels,
                    favs = favs, history = history, previewChannel = previewChannel, banners = banners,
                    onBannerClick = onBannerClick, onSelectChannel = onSelectChannel,
                    onFullscreen = onFullscreen, ctx = ctx,
                    setMode = { mode = it }, setCatId = { catId = it }, setQuery = { query = it },
                )
            }
        }
    }
}
