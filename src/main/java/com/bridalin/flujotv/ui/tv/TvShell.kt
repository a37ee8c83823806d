package com.bridalin.flujotv.ui.tv

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.LocalPrefs
import com.bridalin.flujotv.ui.screens.MeScreen
import com.bridalin.flujotv.ui.screens.ServerSelectScreen

private const val REFRESH_OVERLAY_MAX_MS = 90_000L

/**
 * Shell principal TV.
 *
 *  ┌──────────────────────────────────────┐
 *  │ topbar                               │
 *  ├──────────────────────────────────────┤
 *  │                                      │
 *  │           contenido                  │
 *  │                                      │
 *  ├──────────────────────────────────────┤
 *  │ barra de menú                        │
 *  └──────────────────────────────────────┘
 *
 * - En móvil (< 600dp) la barra muestra 5 pestañas; en TV/tablet, todas.
 * - Perfil, servidores, búsqueda, favoritos y detalle se muestran como overlays encima.
 */
@Composable
fun TvShell(credentials: XtreamCredentials, sessionStore: SessionStore, onLoggedOut: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snapshot by CatalogRepository.snapshot.collectAsState()
    val progress by CatalogRepository.progress.collectAsState()

    // Pestaña: rememberSaveable sobrevive cambios de config (rotación) y process death; si la
    // clave guardada no coincide con ninguna pestaña, se usa TV.
    var tabKey by rememberSaveable { mutableStateOf(TvTab.TV.key) }
    val tab = TvTab.entries.firstOrNull { it.key == tabKey } ?: TvTab.TV
    var overlay by remember { mutableStateOf<Overlay>(Overlay.None) }
    /** Canal actual del preview (persiste al cambiar de pestaña). */
    var previewChannel by remember { mutableStateOf<CatLive?>(null) }
    /** false en background: el preview se detiene; al volver (ON_START) se reanuda. */
    var started by remember { mutableStateOf(true) }
    /** Mientras se abre la reproducción a pantalla completa, el preview no reproduce. */
    var fullscreenPending by remember { mutableStateOf(false) }
    // oculta el overlay de actualización (con atrás o al superar el tiempo máximo)
    var refreshOverlayHidden by remember { mutableStateOf(false) }
    // This flag gates three things: the preview URL, which back handler is active, and whether
    // RefreshOverlay is drawn. Hiding the overlay therefore also lets the preview play again while
    // loading continues.
    val refreshing = progress.active && !refreshOverlayHidden
    // watchdog: se muestra el overlay hasta 90s; si no termina, se oculta solo
    LaunchedEffect(progress.active) {
        if (progress.active) {
            refreshOverlayHidden = false
            delay(REFRESH_OVERLAY_MAX_MS)
            refreshOverlayHidden = true
        } else refreshOverlayHidden = false
    }

    LaunchedEffect(Unit) { LocalPrefs.init(ctx) }
    // Catálogo: se carga cuando cambian servidor, usuario, tipo de fuente o estado de login.
    LaunchedEffect(
        credentials.serverUrl,
        credentials.username,
        credentials.sourceType,
        credentials.isLoggedIn(),
    ) {
        CatalogRepository.ensureLoaded(ctx, credentials)
    }
    // Background: parar el preview; al volver, reanudarlo
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    started = true
                    // al volver a la app (incluido fullscreen cancelado) soltar el bloqueo de reproducción
                    fullscreenPending = false
                }
                Lifecycle.Event.ON_STOP -> started = false
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed on dispose and when lifecycleOwner changes, so only one observer
        // is ever registered.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // preview inicial: último canal visto o el primero
    LaunchedEffect(snapshot.live) {
        // This runs only while nothing is selected, so a reloaded catalog keeps the user's
        // channel. Setting previewChannel to null (as the server change does) makes the next live
        // list pick again.
        if (previewChannel == null && snapshot.live.isNotEmpty()) {
            val last = LocalPrefs.lastChannel(ctx)
            // The saved id may not exist in this catalog. The first channel is then used, and
            // first() cannot throw because the list was checked as non-empty.
            previewChannel = snapshot.live.firstOrNull { it.id == last } ?: snapshot.live.first()
        }
    }
    val previewLiveUrl = previewChannel?.let { live ->
        // solo reproduce con la app visible, en la pestaña TV, sin overlay ni refresco en curso
        TvPlay.liveUrl(credentials, live).takeIf {
            // If any condition fails, the URL is null, so an overlay, a refresh, fullscreen
            // playback or a background app all take the URL away from TvLiveTab.
            started && !fullscreenPending && (tab == TvTab.TV) && overlay == Overlay.None && !refreshing
        }
    }
    // Keyed on snapshot, so the shuffle happens once per catalog, not on every recomposition. The
    // result holds at most 10 items, 5 series and 5 VOD, and series prefer backdrop over cover.
    val banners: List<BannerItem> = remember(snapshot) {
        // Mezcla aleatoria entre series y VOD vistos recientemente; máx 5 de cada tipo.
        val seriesBanners = snapshot.recentSeries
            .filter { it.backdrop != null || it.cover != null }
            .take(5)
            .map { BannerItem(it.name, it.backdrop ?: it.cover, seriesId = it.seriesId) }
        val vodBanners = snapshot.recentVod
            .filter { it.icon != null }
            .take(5)
            .map { BannerItem(it.name, it.icon, streamId = it.streamId) }
        (seriesBanners + vodBanners).shuffled()
    }

    // Back: refresh > overlay > volver a Flujo.
    BackHandler(refreshing) { refreshOverlayHidden = true }
    // Only one of the two handlers is ever enabled, because they split on refreshing. The first
    // back press closes an overlay, and a second press returns to the TV tab.
    BackHandler(!refreshing && (overlay != Overlay.None || tab != TvTab.TV)) {
        if (overlay != Overlay.None) overlay = Overlay.None else tabKey = TvTab.TV.key
    }

    Box(Modifier.fillMaxSize().background(FlujoTv.bg)) {
        // Fondo de la app, atenuado.
        Image(
            painter = painterResource(R.drawable.app_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.35f,
        )

        BoxWithConstraints(Modifier.fillMaxSize().safeDrawingPadding()) {
            // The width is measured after safe-drawing insets, so the 600 dp phone cutoff uses the
            // usable area.
            val isPhone = maxWidth < 600.dp
            // En smartphone: 5 pestañas; en TV/tablet: todas.
            val menu = if (isPhone)
                listOf(TvTab.TV, TvTab.SERIES, TvTab.MOVIES, TvTab.ANIME, TvTab.EXPLORE)
            else
                TvTab.entries.toList()

            val onSelect: (TvTab) -> Unit = { tabKey = it.key }

            Column(Modifier.fillMaxSize()) {
                TopBar(
                    onLogo = { overlay = Overlay.None },
                    onMe = { overlay = Overlay.Me },
                    onRefresh = {
                        // fuerza la recarga del catálogo
                        scope.launch { CatalogRepository.ensureLoaded(ctx, credentials, true) }
                    },
                    onSearch = { overlay = Overlay.Search },
                )
                Box(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 12.dp)) {
                    when (tab) {
                        TvTab.TV -> TvLiveTab(
                            snapshot, previewChannel, previewLiveUrl, {
                            // Cambiar de canal en el preview.
                            previewChannel = it
                            LocalPrefs.setLastChannel(ctx, it.id)
                        }, {
                            // Ver el canal actual a pantalla completa; el preview no reproduce mientras tanto.
                            val start = previewChannel
                            if (start != null) {
                                LocalPrefs.setLastChannel(ctx, start.id)
                                fullscreenPending = true
                                scope.launch {
                                    // startedState is a lambda, so playLive reads the current
                                    // lifecycle flag rather than the value at launch.
                                    playLive(ctx, credentials, start, startedState = { started },
                                        onFinish = { fullscreenPending = false })
                                }
                            }
                        }, banners, { banner ->
                            // Banner: abre el detalle del título
                            bannerTile(snapshot, banner)?.let { overlay = Overlay.Detail(it) }
                        })
                        else -> TvBrowseTab(tab, snapshot, refreshing, onOpen = { tile ->
                            // Tap = overlay de detalle.
                            overlay = Overlay.Detail(tile)
                        })
                    }
                }
                MenuBar(menu, tab, isPhone, onSelect)
            }
        }
        // Overlays are drawn after the Column in the same Box, so they cover the bars and content.
        // RefreshOverlay comes last and sits above everything.
        when (val current = overlay) {
            Overlay.None -> {}
            Overlay.Me -> Box(Modifier.fillMaxSize().background(FlujoTv.bg)) {
                MeScreen(
                    credentials,
                    sessionStore,
                    onLogout = { CatalogRepository.clear(); onLoggedOut() },
                    onServers = { overlay = Overlay.Servers },
                )
            }
            Overlay.Servers -> ServerSelectScreen(
                sessionStore,
                inShell = true,
                onDone = { label ->
                    Toast.makeText(ctx, "Conectado a «$label»", Toast.LENGTH_SHORT).show()
                    CatalogRepository.clear()
                    previewChannel = null
                    overlay = Overlay.None
                    scope.launch { connectServer(ctx, sessionStore) }
                },
                onBack = { overlay = Overlay.Me },
            )
            Overlay.Search -> TvSearchScreen(
                onTile = { tile ->
                    overlay = Overlay.Detail(tile)
                },
                onChannel = { live ->
                    previewChannel = live
                    LocalPrefs.setLastChannel(ctx, live.id)
                    tabKey = TvTab.TV.key
                    overlay = Overlay.None
                },
            )
            Overlay.Favorites -> TvFavoritesScreen(
                onTile = { tile -> overlay = Overlay.Detail(tile) },
                onChannel = { live ->
                    previewChannel = live
                    LocalPrefs.setLastChannel(ctx, live.id)
                    tabKey = TvTab.TV.key
                    overlay = Overlay.None
                },
            )
            is Overlay.Detail -> TvDetailScreen(current.tile, credentials, onBack = { overlay = Overlay.None })
        }
        if (refreshing) {
            RefreshOverlay(progress)
        }
    }
}
