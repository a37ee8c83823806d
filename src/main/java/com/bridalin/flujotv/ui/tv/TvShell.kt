/*
 * Builds the main TV screen: a top bar, the content of the selected tab and a bottom menu, with
 * profile, server, search, favourites and detail screens drawn over them as overlays. TvShell
 * keeps the selected tab, the current overlay and the preview channel in Compose state. It
 * collects the catalog snapshot and refresh progress from CatalogRepository, and from them decides
 * whether the live preview may play and whether the refresh overlay shows. Lifecycle events and
 * the full-screen launch in playLive set and clear the flags that pause the preview. Search and
 * favourites build their lists from the same snapshot, and the private helpers draw the bars, the
 * refresh progress and the result rows.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.LocalPrefs
import com.bridalin.flujotv.data.catalog.RefreshProgress
import com.bridalin.flujotv.data.catalog.StepState
import com.bridalin.flujotv.ui.screens.MeScreen
import com.bridalin.flujotv.ui.screens.ServerSelectScreen
import com.bridalin.flujotv.ui.theme.FlujoGold
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Read only by the watchdog effect in TvShell. Passing this time hides the overlay but does not
 * stop the refresh, so progress.active can stay true after the overlay is gone.
 */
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
    // Both flows are collected at the top of the shell, so every new snapshot or progress value
    // recomposes the whole shell, tabs and overlays included.
    val snapshot by CatalogRepository.snapshot.collectAsState()
    val progress by CatalogRepository.progress.collectAsState()

    // Pestaña: rememberSaveable sobrevive cambios de config (rotación) y process death; si la
    // clave guardada no coincide con ninguna pestaña, se usa TV.
    var tabKey by rememberSaveable { mutableStateOf(TvTab.TV.key) }
    val tab = TvTab.entries.firstOrNull { it.key == tabKey } ?: TvTab.TV
    // The overlay is held as a MutableState object, not only as a delegate, so
    // OpenFavoritesOverlay can receive it and change it from outside this function; overlay on the
    // next line is the delegated view of the same state.
    val overlayState = remember { mutableStateOf<Overlay>(Overlay.None) }
    var overlay by overlayState
    /** Canal actual del preview (persiste al cambiar de pestaña). */
    var previewChannel by remember { mutableStateOf<CatLive?>(null) }
    /** false en background: el preview se detiene; al volver (ON_START) se reanuda. */
    var started by remember { mutableStateOf(true) }
    /** Mientras se abre la reproducción a pantalla completa, el preview no reproduce. */
    var fullscreenPending by remember { mutableStateOf(false) }
    // oculta el overlay de actualización (con atrás o al superar el tiempo máximo)
    var refreshOverlayHidden by remember { mutableStateOf(false) }
    // This one value drives the refresh overlay, the first Back handler and a gate on the preview.
    // It is false when no refresh runs, and also when Back or the watchdog has hidden the overlay.
    // For example, active true with hidden true gives false.
    val refreshing = progress.active && !refreshOverlayHidden
    // watchdog: se muestra el overlay hasta 90s; si no termina, se oculta solo
    LaunchedEffect(progress.active) {
        // The effect is keyed on progress.active, so each new refresh restarts the timer and shows
        // the overlay again. If the refresh ends first, the running effect is cancelled during
        // delay, and the new run takes the else branch and resets the flag for the next refresh.
        if (progress.active) {
            refreshOverlayHidden = false
            delay(REFRESH_OVERLAY_MAX_MS)
            refreshOverlayHidden = true
        } else refreshOverlayHidden = false
    }

    // The key is Unit and never changes, so this runs once, when the shell enters composition.
    LaunchedEffect(Unit) { LocalPrefs.init(ctx) }
    // Catálogo: se carga cuando cambian servidor, usuario, tipo de fuente o estado de login.
    LaunchedEffect(
        credentials.serverUrl,
        credentials.username,
        credentials.sourceType,
        credentials.isLoggedIn,
    ) {
        // A change to any of these four credential fields cancels a call still running and starts
        // a new one. The manual refresh action in the top bar calls the same method with true as a
        // third argument.
        CatalogRepository.ensureLoaded(ctx, credentials)
    }
    // Background: parar el preview; al volver, reanudarlo
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner, so a new owner gets a fresh observer, and
    // onDispose removes the old one when the owner changes or the shell leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    started = true
                    // al volver a la app (incluido fullscreen cancelado) soltar el bloqueo de reproducción
                    fullscreenPending = false
                }
                // Clearing started makes previewLiveUrl null. It also makes playLive skip its
                // onFinish callback if the app is still in background when that check runs.
                Lifecycle.Event.ON_STOP -> started = false
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // preview inicial: último canal visto o el primero
    LaunchedEffect(snapshot.live) {
        // A channel is picked only while none is set, so a user's choice survives later snapshot
        // updates. Resetting previewChannel to null, as the server change does, lets the next
        // change of the live list pick again. If the saved last channel id is not in
        // snapshot.live, the first channel is used.
        if (previewChannel == null && snapshot.live.isNotEmpty()) {
            val last = LocalPrefs.lastChannel(ctx)
            previewChannel = snapshot.live.firstOrNull { it.id == last } ?: snapshot.live.first()
        }
    }
    // The URL is null when no channel is chosen or when any condition below is false.
    // previewChannel itself is kept, so the same channel's URL comes back once every condition
    // holds again.
    val previewLiveUrl = previewChannel?.let { live ->
        // solo reproduce con la app visible, en la pestaña TV, sin overlay ni refresco en curso
        TvPlay.liveUrl(credentials, live).takeIf {
            started && !fullscreenPending && (tab == TvTab.TV) && overlay == Overlay.None && !refreshing
        }
    }
    // This is recomputed only when the snapshot object changes, so the shuffled order stays fixed
    // across other recompositions. Example: 7 recent series with art and 3 VOD items with icons
    // give 5 + 3 = 8 banners. Each banner carries only one id, seriesId or vodId, and the banner
    // click passes it to bannerTile along with the snapshot.
    val banners: List<BannerItem> = remember(snapshot) {
        // Mezcla aleatoria entre series y VOD vistos recientemente; máx 5 de cada tipo.
        val seriesBanners = snapshot.recentSeries
            .filter { it.backdrop != null || it.cover != null }
            .take(5)
            .map { BannerItem(it.name, it.backdrop ?: it.cover, seriesId = it.seriesId) }
        val vodBanners = snapshot.recentVod
            .filter { it.icon != null }
            .take(5)
            .map { BannerItem(it.name, it.icon, vodId = it.streamId) }
        (seriesBanners + vodBanners).shuffled()
    }

    // Back: refresh > overlay > volver a Flujo.
    // TvLiveTab stays composed under every overlay and its own handler is registered later, so
    // key() registers each of these again when its overlay opens: the newest handler gets Back first.
    key(refreshing) {
        // This handler is enabled only while the refresh overlay shows. Back then hides the
        // overlay without stopping the refresh, refreshing turns false, and the next handler takes
        // over.
        BackHandler(refreshing) { refreshOverlayHidden = true }
    }
    key(overlay != Overlay.None) {
        // It is disabled during a refresh, so only the refresh handler answers Back then.
        // Otherwise Back first closes any overlay, and with no overlay it returns from another tab
        // to TV. On the TV tab with no overlay it is off, so Back goes to any later-registered
        // handler such as TvLiveTab's.
        BackHandler(!refreshing && (overlay != Overlay.None || tab != TvTab.TV)) {
            if (overlay != Overlay.None) overlay = Overlay.None else tabKey = TvTab.TV.key
        }
    }

    // Overlays and the refresh screen are later children of this Box, so they are drawn on top of
    // the bars and the tab content.
    Box(Modifier.fillMaxSize().background(FlujoTv.bg)) {
        // Fondo de la app, atenuado.
        Image(
            painter = painterResource(R.drawable.app_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.35f,
        )

        // safeDrawingPadding keeps the bars clear of system bars and cutouts. maxWidth inside this
        // scope is measured after that padding.
        BoxWithConstraints(Modifier.fillMaxSize().safeDrawingPadding()) {
            // Example: a 411dp-wide phone gets the five-tab menu, while a 960dp-wide screen gets
            // every TvTab entry.
            val isPhone = maxWidth < 600.dp
            // En smartphone: 5 pestañas; en TV/tablet: todas.
            val menu = if (isPhone)
                listOf(TvTab.TV, TvTab.SERIES, TvTab.MOVIES, TvTab.ANIME, TvTab.EXPLORE)
            else
                TvTab.entries.toList()

            // Selecting a tab only writes tabKey, and the tab shown is then resolved from that
            // saved key.
            val onSelect: (TvTab) -> Unit = { tabKey = it.key }

            Column(Modifier.fillMaxSize()) {
                // OpenFavoritesOverlay receives the overlay state itself, while the other top-bar
                // actions set overlay directly.
                TopBar(
                    onFavorites = OpenFavoritesOverlay(overlayState),
                    onProfile = { overlay = Overlay.Me },
                    onRefresh = {
                        // fuerza la recarga del catálogo
                        scope.launch { CatalogRepository.ensureLoaded(ctx, credentials, true) }
                    },
                    onSearch = { overlay = Overlay.Search },
                )
                // weight(1f) gives the tab content all the height left between the top bar and the
                // menu bar.
                Box(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 12.dp)) {
                    when (tab) {
                        TvTab.TV -> TvLiveTab(
                            snapshot, previewChannel, previewLiveUrl, {
                            // Cambiar de canal en el preview.
                            previewChannel = it
                            // Saving the id lets the startup effect select this channel again when
                            // the shell is next composed.
                            LocalPrefs.setLastChannel(ctx, it.id)
                        }, {
                            // Ver el canal actual a pantalla completa; el preview no reproduce mientras tanto.
                            val start = previewChannel
                            if (start != null) {
                                LocalPrefs.setLastChannel(ctx, start.id)
                                // The flag is set before launching, so the preview stops at once.
                                // playLive's onFinish or a later ON_START clears it.
                                fullscreenPending = true
                                scope.launch {
                                    // The coroutine runs in the shell's scope, so it is cancelled
                                    // if the shell leaves composition. started is read when
                                    // playLive checks it after its waits, not at launch time.
                                    playLive(ctx, credentials, start, startedState = { started },
                                        onFinish = { fullscreenPending = false })
                                }
                            }
                        }, banners, { banner ->
                            // Banner: abre el detalle del título
                            bannerTile(snapshot, banner)?.let { overlay = Overlay.Detail(it) }
                        })
                        else -> TvBrowseTab(tab, snapshot, progress.active, onOpen = { tile ->
                            // Tap = overlay de detalle.
                            overlay = Overlay.Detail(tile)
                        })
                    }
                }
                // The menu comes after the content in the Column, so it stays in place while tabs
                // change; overlays still cover it.
                MenuBar(menu, tab, isPhone, onSelect)
            }
        }
        // current is a stable local copy of the delegated overlay, so the Detail branch can
        // smart-cast it and read tile.
        when (val current = overlay) {
            Overlay.None -> {}
            // MeScreen sits in a box with the app background colour, so the shell below is hidden.
            // Logout clears the repository's catalog before calling onLoggedOut.
            Overlay.Me -> Box(Modifier.fillMaxSize().background(FlujoTv.bg)) {
                MeScreen(
                    credentials,
                    sessionStore,
                    onLogout = { CatalogRepository.clear(); onLoggedOut() },
                    onServers = { overlay = Overlay.Servers },
                )
            }
            // After a server is picked, the preview channel is reset so the startup effect can
            // choose again from the new live list, and connectServer runs in the shell's scope.
            // Back from this screen returns to Me, not to the shell.
            Overlay.Servers -> ServerSelectScreen(
                sessionStore,
                fromSettings = true,
                onDone = { label ->
                    serverPicked(ctx, label)
                    previewChannel = null
                    overlay = Overlay.None
                    scope.launch { connectServer(ctx, sessionStore) }
                },
                onBack = { overlay = Overlay.Me },
            )
            // Picking a channel from search also switches to the TV tab and closes the overlay, so
            // the preview can play that channel once the other conditions allow.
            Overlay.Search -> TvSearchScreen(
                onOpen = { tile ->
                    overlay = Overlay.Detail(tile)
                },
                onChannel = { live ->
                    previewChannel = live
                    LocalPrefs.setLastChannel(ctx, live.id)
                    tabKey = TvTab.TV.key
                    overlay = Overlay.None
                },
            )
            // Channels here are handled as in search: the chosen favourite becomes the preview
            // channel on the TV tab.
            Overlay.Favorites -> TvFavoritesScreen(
                onOpen = { tile -> overlay = Overlay.Detail(tile) },
                onChannel = { live ->
                    previewChannel = live
                    LocalPrefs.setLastChannel(ctx, live.id)
                    tabKey = TvTab.TV.key
                    overlay = Overlay.None
                },
            )
            is Overlay.Detail -> TvDetailScreen(current.tile, credentials, onClose = { overlay = Overlay.None })
        }
        // The refresh overlay is drawn last, so it covers any open overlay. The preview URL is
        // also gated on refreshing.
        if (refreshing) {
            RefreshOverlay(progress)
        }
    }
}

// Opens the selected preview channel in the full-screen player after a short delay,
// recording it in the history, and later clears the pending flag if started is set.
internal fun openFullscreen(
    scope: CoroutineScope,
    previewChannelState: MutableState<CatLive?>,
    fullscreenPendingState: MutableState<Boolean>,
    ctx: Context,
    credentials: XtreamCredentials,
    startedState: MutableState<Boolean>
) {
    val previewChannel by previewChannelState
    var fullscreenPending by fullscreenPendingState
    val started by startedState

    // This returns without effect when no preview channel is set. The delegates read through the
    // passed states, so the started check in playLive sees the state's value at the time of that
    // check.
    val ch = previewChannel ?: return
    fullscreenPending = true
    scope.launch {
        playLive(ctx, credentials, ch, startedState = { started }, onFinish = { fullscreenPending = false })
    }
}

/**
 * Opens [ch] in the full-screen player after a short delay, recording it in the history. After
 * 4 s, [onFinish] runs if [startedState] then reads true.
 */
internal suspend fun playLive(
    ctx: Context,
    credentials: XtreamCredentials,
    ch: CatLive,
    startedState: () -> Boolean,
    onFinish: () -> Unit,
) {
    // Both waits are suspending calls in the caller's scope, so a cancellation during the first
    // wait skips the history entry and the launch, and one during the second wait skips onFinish.
    delay(350L)
    LocalPrefs.pushHistory(ctx, ch.id)
    TvPlay.openLive(ctx, credentials, ch)
    delay(4000L)
    // If the app is in background after the 4 s wait, onFinish is skipped and the caller's pending
    // flag stays set until TvShell's ON_START handler clears it.
    if (startedState()) {
        onFinish()
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Top bar + menu bar
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun TopBar(
    onSearch: () -> Unit,
    onFavorites: () -> Unit,
    onRefresh: () -> Unit,
    onProfile: () -> Unit,
) {
    // Both strings stay empty until the first pass of the loop below fills them.
    var clock by remember { mutableStateOf("") }
    var dateLine by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // la fecha usa siempre el día de semana en inglés, en mayúsculas;
        // se actualiza cada 10 segundos
        val tf = SimpleDateFormat("HH:mm", Locale.getDefault())
        val df = SimpleDateFormat("EEE dd/MM/yyyy", Locale.ENGLISH)
        // The loop ends only when the effect is cancelled as TopBar leaves composition. Because it
        // updates every 10 s, the shown time can trail the real minute change by up to 10 s.
        while (true) {
            val now = Date()
            clock = tf.format(now)
            dateLine = df.format(now).uppercase(Locale.ENGLISH)
            delay(10_000)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // “etiqueta/acento” del logo: FLUJO sobre el color de acento
        Box(
            modifier = Modifier
                .background(FlujoTv.accent, RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                "FLUJO",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
            )
        }
        // versión, justo al lado del logo
        Text(
            "1.3.12",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(start = 10.dp),
        )
        // The weighted spacer pushes every control after it to the right edge of the bar.
        Spacer(Modifier.weight(1f))
        // acciones junto al reloj: buscar / favoritos / actualizar (gap 6dp)
        CircleIconButton(R.drawable.fl_ic_search, "Buscar", onClick = onSearch)
        Spacer(Modifier.width(6.dp))
        CircleIconButton(R.drawable.fl_ic_favorite, "Favoritos", onClick = onFavorites)
        Spacer(Modifier.width(6.dp))
        CircleIconButton(R.drawable.fl_ic_refresh, "Actualizar catálogo", onClick = onRefresh)
        // A box 1dp wide and 22dp tall, filled with the border colour, separates the actions from
        // the status area.
        Box(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .size(width = 1.dp, height = 22.dp)
                .background(FlujoTv.border)
        )
        // The wifi icon is drawn unconditionally; nothing here reads the connection state.
        Icon(painterResource(R.drawable.fl_ic_wifi), null, Modifier.size(22.dp), tint = FlujoTv.text)
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text(clock, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(dateLine, color = FlujoTv.muted, fontSize = 10.sp, fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.width(8.dp))
        // ajustes al extremo derecho de la barra
        CircleIconButton(R.drawable.fl_ic_profile, "Ajustes", onClick = onProfile)
    }
}

private fun topBarClock(clockDelegate: MutableState<String>): String =
    clockDelegate.value

private fun setTopBarClock(clockDelegate: MutableState<String>, value: String) {
    clockDelegate.value = value
}

private fun topBarDateLine(dateLineDelegate: MutableState<String>): String =
    dateLineDelegate.value

private fun setTopBarDateLine(
    dateLineDelegate: MutableState<String>,
    value: String,
) {
    dateLineDelegate.value = value
}

@Composable
private fun MenuBar(
    menu: List<TvTab>,
    current: TvTab,
    phone: Boolean,
    onSelect: (TvTab) -> Unit,
) {
    // Pide el foco para la pestaña actual tras un breve retardo.
    val firstRequester = remember { FocusRequester() }
    // The key is Unit, so focus is requested once, 300 ms after the menu first composes, and not
    // again on later tab changes. runCatching drops any exception from requestFocus, for example
    // when the requester is not yet attached.
    LaunchedEffect(Unit) {
        delay(300)
        runCatching { firstRequester.requestFocus() }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (phone) 84.dp else 104.dp)
            .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the current tab's tile carries the requester, so the delayed request lands on the
        // selected tab. Each click lambda is remembered per onSelect and tab, so a tile keeps the
        // same instance across recompositions.
        menu.forEach { t ->
            MenuTile(
                label = t.label,
                icon = menuIcon(t),
                color = menuColor(t),
                selected = t == current,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .then(if (t == current) Modifier.focusRequester(firstRequester) else Modifier),
                onClick = remember(onSelect, t) { { onSelect(t) } },
            )
        }
    }
}

/**
 * The when is exhaustive over TvTab, so adding an entry to TvTab requires a new icon here.
 */
private fun menuIcon(t: TvTab) = when (t) {
    TvTab.TV -> R.drawable.fl_menu_tv
    TvTab.FEATURED -> R.drawable.fl_menu_featured
    TvTab.MOVIES -> R.drawable.fl_menu_movies
    TvTab.SERIES -> R.drawable.fl_menu_series
    TvTab.KIDS -> R.drawable.fl_menu_kids
    TvTab.ANIME -> R.drawable.fl_menu_anime
    TvTab.EXPLORE -> R.drawable.fl_menu_explore
}

/**
 * Like menuIcon, this is exhaustive, so every TvTab entry needs a colour here.
 */
private fun menuColor(t: TvTab) = when (t) {
    TvTab.TV -> FlujoTv.menuTv
    TvTab.FEATURED -> FlujoTv.menuFeatured
    TvTab.MOVIES -> FlujoTv.menuMovies
    TvTab.SERIES -> FlujoTv.menuSeries
    TvTab.KIDS -> FlujoTv.menuKids
    TvTab.ANIME -> FlujoTv.menuAnime
    TvTab.EXPLORE -> FlujoTv.menuExplore
}

@Composable
private fun RefreshOverlay(p: RefreshProgress) {
    // A full-screen dimmed layer with a spinner, the current status text and one Step line per
    // catalog section, in the order movies, series, live TV.
    Box(
        Modifier.fillMaxSize().background(Color(0xE6000000)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(
                Modifier.size(96.dp),
                color = FlujoTv.focusRed, strokeWidth = 4.dp,
            )
            Text(
                "Actualizando catálogo",
                Modifier.padding(top = 28.dp),
                color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                p.status,
                Modifier.padding(top = 6.dp),
                color = Color(0xFFAAAAB6), fontSize = 13.sp,
            )
            // Estado de cada sección del catálogo.
            Column(
                Modifier.padding(top = 22.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Step("Películas", p.movies)
                Step("Series", p.series)
                Step("TV en vivo", p.tv)
            }
        }
    }
}

/** Overlay a paso completo (sin controles interactivos). */
@Composable
private fun OverlayFrame(title: String, content: @Composable () -> Unit) {
    // The frame has an opaque background and safe drawing padding, and the content is placed below
    // the title in the same Column.
    Box(Modifier.fillMaxSize().background(FlujoTv.bg).safeDrawingPadding()) {
        Column(
            Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun Step(label: String, s: StepState) {
    // Each StepState maps to a mark and a colour. The when is used as a value, so it must cover
    // every state; a new state needs its own branch here.
    val (mark, col) = when (s) {
        StepState.PENDING -> "○" to Color(0xFF888894)
        StepState.RUNNING -> "◐" to Color.White
        StepState.DONE -> "●" to Color(0xFF2EA043)
        StepState.FAILED -> "✕" to Color(0xFFDA3633)
    }
    Text("$mark  $label", color = col, fontSize = 13.sp, modifier = Modifier.padding(vertical = 4.dp))
}

// Search overlay: a query field above the matching movies, series and channels (at most 60 of each).
@Composable
fun TvSearchScreen(onOpen: (Tile) -> Unit, onChannel: (CatLive) -> Unit) {
    val snapshot by CatalogRepository.snapshot.collectAsState()
    // The query is held with plain remember, so it starts empty each time the search overlay
    // opens.
    var q by remember { mutableStateOf("") }
    val fr = remember { FocusRequester() }
    // This focuses the text field once when the overlay opens; a failed request is ignored.
    LaunchedEffect(Unit) { runCatching { fr.requestFocus() } }
    // The query is trimmed and then passed through CatalogRepository.norm, and each name goes
    // through the same norm, so matching is a substring test between two normalised strings.
    val nq = CatalogRepository.norm(q.trim())
    // Each list is cached per normalised query and snapshot, so typing recomputes all three lists
    // but other recompositions do not. A query shorter than 2 characters after norm gives empty
    // lists. The cap of 60 applies after filtering and keeps the first matches in snapshot order.
    val movies = remember(nq, snapshot) {
        if (nq.length < 2) emptyList() else snapshot.vod
            .filter { CatalogRepository.norm(it.name).contains(nq) }
            .take(60).map { Tile.Movie(it) }
    }
    val series = remember(nq, snapshot) {
        if (nq.length < 2) emptyList() else snapshot.series
            .filter { CatalogRepository.norm(it.name).contains(nq) }
            .take(60).map { Tile.Show(it) }
    }
    val chans = remember(nq, snapshot) {
        if (nq.length < 2) emptyList() else snapshot.live
            .filter { CatalogRepository.norm(it.name).contains(nq) }
            .take(60)
    }
    OverlayFrame(title = "Buscar") {
        BasicTextField(
            value = q,
            onValueChange = { q = it },
            textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
            singleLine = true,
            cursorBrush = SolidColor(value = FlujoTv.focusRed),
            decorationBox = { inner ->
                Box {
                    if (q.isEmpty()) Text("Buscar…", color = FlujoTv.muted)
                    inner()
                }
            },
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .focusRequester(focusRequester = fr)
                .background(color = FlujoTv.bg3, shape = RoundedCornerShape(8.dp))
                .padding(all = 14.dp)
        )
        // The total counts the capped lists, so it is at most 3 × 60 = 180.
        if (nq.length >= 2) Text(
            text = "Total: ${movies.size + series.size + chans.size}", color = FlujoTv.muted, fontSize = 12.sp,
            modifier = Modifier.padding(top = 6.dp)
        )
        // The no-results message appears only for a query long enough to run the search.
        if (nq.length >= 2 && movies.isEmpty() && series.isEmpty() && chans.isEmpty()) {
            Text("Sin resultados.", color = FlujoTv.muted, modifier = Modifier.padding(top = 16.dp))
        }
        // TvSearchScreenItems builds the LazyColumn content from the three lists and both
        // callbacks.
        LazyColumn(modifier = Modifier.fillMaxSize(), content = TvSearchScreenItems(movies, series, chans, onOpen, onChannel))
    }
}

// One section of the search results each: its header, then one clickable name per match.
@Composable
internal fun TvSearchMovies(movies: List<Tile.Movie>, onOpen: (Tile) -> Unit) {
    // Rows are built with forEach in a Column, not as lazy items, so all matches of this section
    // are composed together. clickable comes before padding, so the whole padded row is the touch
    // target.
    Column {
        Text("Películas", color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(12.dp, 12.dp, 12.dp, 4.dp))
        movies.forEach { tile ->
            Text(
                text = tile.vod.name,
                color = Color.White,
                modifier = Modifier.fillMaxWidth().clickable { onOpen(tile) }.padding(12.dp)
            )
        }
    }
}

@Composable
internal fun TvSearchSeries(series: List<Tile.Show>, onOpen: (Tile) -> Unit) {
    // Works like TvSearchMovies, but shows the series name and opens the Show tile.
    Column {
        Text("Series", color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(12.dp, 12.dp, 12.dp, 4.dp))
        series.forEach { tile ->
            Text(
                text = tile.series.name,
                color = Color.White,
                modifier = Modifier.fillMaxWidth().clickable { onOpen(tile) }.padding(12.dp)
            )
        }
    }
}

@Composable
internal fun TvSearchChannels(chans: List<CatLive>, onChannel: (CatLive) -> Unit) {
    // Works like the other two sections, but passes the raw CatLive to onChannel instead of a
    // tile.
    Column {
        Text("Canales", color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(12.dp, 12.dp, 12.dp, 4.dp))
        chans.forEach { c ->
            Text(
                text = c.name,
                color = Color.White,
                modifier = Modifier.fillMaxWidth().clickable { onChannel(c) }.padding(12.dp)
            )
        }
    }
}

// ── FAVORITES ─────────────────────────────────────────────────────────────

@Composable
fun TvFavoritesScreen(onOpen: (Tile) -> Unit, onChannel: (CatLive) -> Unit) {
    val snapshot by CatalogRepository.snapshot.collectAsState()
    // favs holds keys from LocalPrefs. Each catalog item is matched by building its key with
    // liveKey, vodKey or seriesKey, so the three kinds cannot collide on a shared numeric id only
    // if those key builders differ.
    val favs by LocalPrefs.favorites.collectAsState()
    // Filtering runs on every recomposition and keeps snapshot order. A favourite key with no
    // matching item in the current snapshot is not shown.
    val chans = snapshot.live.filter { favs.contains(LocalPrefs.liveKey(it.id)) }
    val movies = snapshot.vod.filter { favs.contains(LocalPrefs.vodKey(it.streamId)) }.map { Tile.Movie(it) }
    val series = snapshot.series.filter { favs.contains(LocalPrefs.seriesKey(it.seriesId)) }.map { Tile.Show(it) }
    OverlayFrame("Favoritos") {
        // The hint shows only when all three lists are empty; the LazyColumn below is still
        // composed, with no items.
        if (chans.isEmpty() && movies.isEmpty() && series.isEmpty())
            Text("Aún no tienes favoritos.\nMantén OK (o pulsa MENÚ) sobre un canal, película o serie.", color = FlujoTv.muted, modifier = Modifier.padding(top = 16.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            // Each section's title item is added only when that section has entries.
            if (chans.isNotEmpty()) {
                item { RowTitle("CANALES") }
                items(chans) { ChannelRow(it) { onChannel(it) } }
            }
            if (movies.isNotEmpty()) {
                item { RowTitle("PELÍCULAS") }
                // FocusBox passes its focus state to TvListRow, which draws the title in gold
                // while the row is focused.
                items(movies) { v -> FocusBox(Modifier.fillMaxWidth(), onClick = { onOpen(v) }) { focused -> TvListRow(v.title, focused) } }
            }
            if (series.isNotEmpty()) {
                item { RowTitle("SERIES") }
                items(series) { s -> FocusBox(Modifier.fillMaxWidth(), onClick = { onOpen(s) }) { focused -> TvListRow(s.title, focused) } }
            }
        }
    }
}

// One favourites row: the title, gold while focused, and an arrow at the end.
@Composable
private fun TvListRow(text: String, focused: Boolean) {
    Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // maxLines 1 keeps each row one line high, and the weighted spacer pushes the arrow to the
        // right edge.
        Text(text, color = if (focused) FlujoGold else FlujoTv.text, fontFamily = FontFamily.Monospace, maxLines = 1); Spacer(Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, tint = FlujoTv.muted) }
}

// A titled horizontal row of tiles.
@Composable
private fun TileRow(title: String, tiles: List<Tile>, onOpen: (Tile) -> Unit) {
    // A RowTitle header above a LazyRow with one poster per tile.
    Column {
        RowTitle(title)
        LazyRow {
            // Keying by tileKey keeps each tile's state and scroll position across list updates;
            // keys must be unique per row.
            items(
                tiles,
                key = { tileKey(it) },
            ) { tile ->
                TileItem(tile, onOpen)
            }
        }
    }
}

// A tile's lazy-list key, as TileKeySelector gives it.
private fun tileKey(t: Tile): Any = t.key

// One poster of a tile row; a click opens the tile.
@Composable
private fun TileItem(tile: Tile, onOpen: (Tile) -> Unit) {
    // TileOpenAction wraps onOpen with this tile and serves as the poster's click action.
    PosterItem(tile.title, tile.image, onClick = TileOpenAction(onOpen, tile))
}

// A titled horizontal row of live channel chips.
@Composable
private fun ChannelChips(title: String, chans: List<CatLive>, onChannel: (CatLive) -> Unit) {
    Column {
        RowTitle(title)
        // Chips are spaced 8dp apart.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // ChannelChipItem is built from the whole list and the callback, then invoked with the
            // chip's position, which indexOf finds in chans.
            items(
                chans,
                key = { it.hashCode() },
            ) { chan ->
                with(ChannelChipItem(chans, onChannel)) { invoke(chans.indexOf(chan)) }
            }
        }
    }
}
