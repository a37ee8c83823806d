@file:JvmName("LiveScreenKt")

package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.LiveCategory
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoLiveRed
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Channels are revealed in blocks of this many. With 200 channels in a category the visible count
 * goes 80, 160, 200.
 */
private const val CHANNEL_PAGE_SIZE = 80
/**
 * Id of the built-in favorites category. It must not clash with any real category id, or that
 * category would also show favorites instead of its own channels.
 */
private const val FAV_CATEGORY_ID = "__fav__"

@Composable
fun LiveScreen(
    credentials: XtreamCredentials,
    contentPadding: PaddingValues = PaddingValues(),
) {
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    // The favorites entry exists before any load finishes, so the sidebar and the initial
    // selection have something to point at.
    val categoriesState       = remember { mutableStateOf(listOf(LiveCategory(FAV_CATEGORY_ID, "Favoritos", 0))) }
    var categories            by categoriesState
    val allChannelsState      = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    var allChannels           by allChannelsState
    val selectedCatState      = remember { mutableStateOf(FAV_CATEGORY_ID) }
    var selectedCat           by selectedCatState
    val favorites             = remember { mutableStateListOf<String>() }
    val selectedChannelState  = remember { mutableStateOf<LiveChannel?>(null) }
    var selectedChannel       by selectedChannelState
    val loadingState          = remember { mutableStateOf(true) }
    val loading               by loadingState
    val usingPlaceholderState = remember { mutableStateOf(false) }
    val usingPlaceholder      by usingPlaceholderState
    val statusNoteState       = remember { mutableStateOf<String?>(null) }
    val statusNote            by statusNoteState
    val loadErrorState        = remember { mutableStateOf<String?>(null) }
    val loadError             by loadErrorState
    /** Lista virtualizada: se muestra por bloques y crece al desplazar. */
    val visibleCountState     = remember { mutableIntStateOf(CHANNEL_PAGE_SIZE) }
    var visibleCount          by visibleCountState

    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // ── CARGA DEL CATÁLOGO ────────────────────────────────────────────────
    LaunchedEffect(
        credentials.serverUrl,
        credentials.username,
        credentials.password,
        credentials.isLoggedIn(),
        credentials.sourceType,
        credentials.accessToken,
        credentials.userId,
    ) {
        // The holders themselves are passed so loadCatalog can write the results. Any change to
        // the credential fields listed above restarts this effect and reloads.
        loadCatalog(
            scope = scope,
            loading = loadingState,
            statusNote = statusNoteState,
            loadError = loadErrorState,
            credentials = credentials,
            context = context,
            snackbarHostState = snackbarHostState,
            favorites = favorites,
            usingPlaceholder = usingPlaceholderState,
            categories = categoriesState,
            allChannels = allChannelsState,
            selectedCat = selectedCatState,
            selectedChannel = selectedChannelState,
            visibleCount = visibleCountState,
        )
    }

    // ── CANALES FILTRADOS ─────────────────────────────────────────────────
    val favSnapshot = favorites.toList()
    // favSnapshot is a fresh plain list, so a favorite toggle changes the key by content. The
    // state list itself is the same object every time and would never invalidate this.
    val filteredChannels = remember(selectedCat, allChannels, favSnapshot) {
        when (selectedCat) {
            // The "0" id is treated the same as favorites. The result keeps catalog order, not the
            // order in which favorites were added.
            FAV_CATEGORY_ID, "0" -> allChannels.filter { it.id in favSnapshot }
            else -> allChannels.filter { it.categoryId == selectedCat }
        }
    }

    // Nueva categoría: volver a la primera “página” de canales
    LaunchedEffect(selectedCat) {
        // This also runs on first composition, and again whenever the category changes, so the
        // list always starts at the top with one block.
        visibleCount = CHANNEL_PAGE_SIZE
        listState.scrollToItem(0)
    }

    val visibleChannels = remember(filteredChannels, visibleCount) {
        // take returns the whole list when the count exceeds its size.
        filteredChannels.take(minOf(visibleCount, filteredChannels.size))
    }

    // Al acercarse al final, mostrar el siguiente bloque
    LaunchedEffect(listState, filteredChannels.size, visibleCount) {
        // An empty list reports index 0, and the last > 0 check keeps that from adding blocks. The
        // next block is added once the item 8 short of the end is visible, for example index 72 of
        // 80.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .distinctUntilChanged()
            .collect { last ->
                if (
                    last > 0 &&
                    last >= visibleCount - 8 &&
                    visibleCount < filteredChannels.size
                ) {
                    // Capped at the filtered size, so 150 channels grow 80 then 150. The changed
                    // count restarts this effect, and the new collector rechecks the current
                    // position at once.
                    visibleCount = minOf(visibleCount + CHANNEL_PAGE_SIZE, filteredChannels.size)
                }
            }
    }

    // Only favorites present in the current catalog are counted. Stored ids with no matching
    // channel are ignored.
    val favCount = remember(allChannels, favSnapshot) {
        allChannels.count { it.id in favSnapshot }
    }

    // Captured once per composition and passed to every row as the currently selected channel.
    val current = selectedChannel

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(FlujoBlack)
                .statusBarsPadding()
        ) {

            // ── HEADER ────────────────────────────────────────────────────
            LiveHeader(
                onRefresh = {
                    loadCatalog(
                        scope = scope,
                        loading = loadingState,
                        statusNote = statusNoteState,
                        loadError = loadErrorState,
                        credentials = credentials,
                        context = context,
                        snackbarHostState = snackbarHostState,
                        favorites = favorites,
                        usingPlaceholder = usingPlaceholderState,
                        categories = categoriesState,
                        allChannels = allChannelsState,
                        selectedCat = selectedCatState,
                        selectedChannel = selectedChannelState,
                        visibleCount = visibleCountState,
                    )
                },
            )

            LiveSelectionBanner(
                channel = selectedChannel,
                usingPlaceholder = usingPlaceholder,
            )

            // Shown in the warning color while placeholder data is in use or the last load failed.
            statusNote?.let { note ->
                Text(
                    text = note,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(com.bridalin.flujotv.ui.theme.FlujoDark)
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = if (usingPlaceholder || loadError != null) FlujoLiveRed else com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint,
                    fontSize = 10.sp,
                )
            }

            // The spinner replaces the lists only when there is nothing to show. A refresh with
            // channels already loaded keeps them on screen.
            val showLoadingSplash = loading && allChannels.isEmpty()
            if (showLoadingSplash) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = FlujoOrange)
                        Spacer(Modifier.height(12.dp))
                        Text("Cargando canales…", color = FlujoOnDarkMuted, fontSize = 13.sp)
                    }
                }
            } else {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) {

                    // ── SIDEBAR CATEGORÍAS ────────────────────────────────
                    LazyColumn(
                        modifier = Modifier
                            .width(104.dp)
                            .fillMaxHeight()
                            .background(FlujoPanel),
                        contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding())
                    ) {
                        // Lazy list keys must be unique, so two categories with the same id would
                        // make this list throw.
                        items(categories, key = { it.id }) { category ->
                            CategoryItem(category, favCount, selectedCat)
                        }
                    }

                    // ── LISTA CANALES ─────────────────────────────────────
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        LazyColumn(
                            modifier = Modifier.weight(1f),
                            state = listState,
                            contentPadding = PaddingValues(bottom = 8.dp),
                        ) {
                            // Channel ids are used as keys, so they must be unique and must not
                            // equal "__load_more__" or "__empty__".
                            items(visibleChannels, key = { it.id }) { channel ->
                                ChannelRow(
                                    channel, current, favorites, context,
                                    credentials, { selectedChannel = channel },
                                    usingPlaceholder = usingPlaceholder,
                                )
                            }
                            // The trailing row appears only while more channels remain hidden.
                            if (visibleCount < filteredChannels.size) {
                                item(key = "__load_more__") {
                                    LoadMoreItem()
                                }
                            }
                            if (filteredChannels.isEmpty()) {
                                item(key = "__empty__") {
                                    EmptyItem()
                                }
                            }
                        }
                        // The footer shows revealed and total counts, for example " · 80/250". The
                        // count part is dropped when the category is empty.
                        Text(
                            text = "Toque un canal para reproducir · ★ favoritos" +
                                if (filteredChannels.isNotEmpty())
                                    " · ${minOf(visibleCount, filteredChannels.size)}/${filteredChannels.size}"
                                else "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(com.bridalin.flujotv.ui.theme.FlujoDark)
                                .padding(horizontal = 10.dp, vertical = 5.dp)
                                .padding(bottom = contentPadding.calculateBottomPadding()),
                            color = com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint,
                            fontSize = 10.sp,
                        )
                    }
                }
            }
        }

        // ── SNACKBAR ──────────────────────────────────────────────────────
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = contentPadding.calculateBottomPadding() + 8.dp)
        )
    }
}
