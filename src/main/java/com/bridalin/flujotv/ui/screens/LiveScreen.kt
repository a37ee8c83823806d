/*
 * Shows the live TV screen, made of a header, a banner for the chosen channel, a category sidebar
 * and a channel list revealed in blocks, and loads the catalog for the current session. Each piece
 * of screen state is a remembered Compose holder created in LiveScreen. The holders themselves,
 * not their values, go to loadCatalog, which launches a coroutine that fetches from Jellyfin or an
 * Xtream panel, or falls back to PlaceholderCatalog. Every result is written back through
 * applyLiveCatalog or applyPlaceholder, and recomposition then refilters channels by the selected
 * category and favorites. openChannel picks a stream URL for a channel and starts
 * PlayLiveActivity, unless sample data is showing.
 */
package com.bridalin.flujotv.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.bridalin.flujotv.PlayLiveActivity
import com.bridalin.flujotv.data.LiveCategory
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.MediaSourceType
import com.bridalin.flujotv.data.PlaceholderCatalog
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.jellyfin.loadLiveChannelsResult
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import com.bridalin.flujotv.ui.components.flatClick
import com.bridalin.flujotv.ui.components.placeholderBrush
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoDark
import com.bridalin.flujotv.ui.theme.FlujoGold
import com.bridalin.flujotv.ui.theme.FlujoLiveRed
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel
import com.bridalin.flujotv.ui.theme.FlujoDivider
import com.bridalin.flujotv.ui.theme.FlujoPanel2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Number of channel rows revealed per block. visibleCount starts at this value and is reset to it
 * on every category change and every catalog apply, so a fresh list never opens past its first
 * block.
 */
private const val CHANNEL_PAGE_SIZE = 80
/**
 * Id of the synthetic Favoritos category, which both apply routines and the initial state put
 * first in the sidebar. The channel filter treats this id, and also "0", as a request for
 * favorited channels rather than a categoryId match.
 */
private const val FAV_CATEGORY_ID = "__fav__"

/**
 * credentials key the catalog load. contentPadding is used only for its bottom inset, which the
 * sidebar, the footer text and the snackbar all add so they clear any bar drawn below the screen.
 */
@Composable
fun LiveScreen(
    credentials: XtreamCredentials,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Captured once and passed on for Toasts and for starting the player activity outside
    // composition.
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    // Each value lives in a MutableState holder and is also delegated to a local var. Helpers
    // receive the holder so they can write the state, and the composable reads the delegate.
    // Categories start with only Favoritos at count 0, so the sidebar has one row before any load
    // finishes.
    val categoriesState       = remember { mutableStateOf(listOf(LiveCategory(FAV_CATEGORY_ID, "Favoritos", 0))) }
    var categories            by categoriesState
    val allChannelsState      = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    var allChannels           by allChannelsState
    val selectedCatState      = remember { mutableStateOf(FAV_CATEGORY_ID) }
    var selectedCat           by selectedCatState
    // A SnapshotStateList, so adding or removing an id recomposes anything that reads it,
    // including the favSnapshot copy below.
    val favorites             = remember { mutableStateListOf<String>() }
    val selectedChannelState  = remember { mutableStateOf<LiveChannel?>(null) }
    var selectedChannel       by selectedChannelState
    // Starts true so the first frame shows the loading splash instead of an empty list.
    val loadingState          = remember { mutableStateOf(true) }
    val loading               by loadingState
    // True while sample channels are shown. openChannel then refuses to play, and the status note
    // turns red.
    val usingPlaceholderState = remember { mutableStateOf(false) }
    val usingPlaceholder      by usingPlaceholderState
    // statusNote is the one-line text under the banner. loadError does not show its own text. A
    // non-null value only turns that note red.
    val statusNoteState       = remember { mutableStateOf<String?>(null) }
    val statusNote            by statusNoteState
    val loadErrorState        = remember { mutableStateOf<String?>(null) }
    val loadError             by loadErrorState
    /** Lista virtualizada: se muestra por bloques y crece al desplazar. */
    val visibleCountState     = remember { mutableIntStateOf(CHANNEL_PAGE_SIZE) }
    var visibleCount          by visibleCountState

    // Used by the refresh button. Loads launched here are tied to the composable's lifetime, not
    // to the credential effect, so a restart of that effect does not cancel them.
    val scope = rememberCoroutineScope()
    // Shared by the channel LazyColumn, the reset-to-top effect and the paging effect, so all
    // three see the same scroll position.
    val listState = rememberLazyListState()

    // ── CARGA DEL CATÁLOGO ────────────────────────────────────────────────
    LaunchedEffect(
        credentials.serverUrl,
        credentials.username,
        credentials.password,
        credentials.isLoggedIn,
        credentials.sourceType,
        credentials.accessToken,
        credentials.userId,
    ) {
        // The holders themselves are passed so loadCatalog can write the results. Any change to
        // the credential fields listed above restarts this effect and reloads; the load runs in the
        // effect's scope, so the restart cancels one still running.
        loadCatalog(
            scope = this,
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
    // favSnapshot is a plain copy taken on each recomposition, so list equality works as a
    // remember key and the filter reruns whenever a favorite is toggled. For example, selectedCat
    // "12" keeps channels whose categoryId is "12". Favoritos with favorites [c0, c3] keeps just
    // those two ids, in catalog order.
    val filteredChannels = remember(selectedCat, allChannels, favSnapshot) {
        when (selectedCat) {
            // Membership uses List.contains, so each check scans the favorites list. Both routines
            // that apply a catalog steer the selection away from "0", but it still maps to
            // favorites here.
            FAV_CATEGORY_ID, "0" -> allChannels.filter { it.id in favSnapshot }
            else -> allChannels.filter { it.categoryId == selectedCat }
        }
    }

    // Nueva categoría: volver a la primera “página” de canales
    LaunchedEffect(selectedCat) {
        // Keyed only on selectedCat, so it also runs once on first composition. scrollToItem
        // suspends, and the effect is cancelled if the category changes again before it finishes.
        visibleCount = CHANNEL_PAGE_SIZE
        listState.scrollToItem(0)
    }

    // Example: with 200 filtered channels and visibleCount 160, the first 160 are composed. With
    // 30 channels, all 30 are composed.
    val visibleChannels = remember(filteredChannels, visibleCount) {
        filteredChannels.take(minOf(visibleCount, filteredChannels.size))
    }

    // Al acercarse al final, mostrar el siguiente bloque
    LaunchedEffect(listState, filteredChannels.size, visibleCount) {
        // An empty list reports -1, which adds no block. The next block is added once the item 12
        // short of the end is visible, for example index 68 of 80.
        snapshotFlow(LastVisibleIndex(listState))
            .distinctUntilChanged()
            .collect(VisibleCountCollector(filteredChannels, visibleCountState))
    }

    // Counts only favorites that exist in the current catalog. For example, favorites [c0, c99]
    // with no c99 channel gives 1. Because it is recomputed from favSnapshot, it follows toggles
    // made after the load.
    val favCount = remember(allChannels, favSnapshot) {
        allChannels.count { it.id in favSnapshot }
    }

    // Read once so every row composed in this pass compares against the same selected channel.
    val current = selectedChannel

    // The Box lets the snackbar overlay the column at the bottom instead of taking layout space.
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

            // Shows the tapped channel even when it could not be played, because openChannel sets
            // the selection before any check.
            LiveSelectionBanner(
                channel = selectedChannel,
                usingPlaceholder = usingPlaceholder,
            )

            // loadCatalog nulls the note before launching, so it disappears for the duration of a
            // reload.
            statusNote?.let { note ->
                Text(
                    text = note,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(FlujoDark)
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = if (usingPlaceholder || loadError != null) FlujoLiveRed else FlujoOnDarkFaint,
                    fontSize = 10.sp,
                )
            }

            // Shown only while loading with no channels yet. During a refresh that already has a
            // list, the old channels stay visible. Every outcome of a load fills allChannels with
            // either live or sample channels.
            val showLoadingSplash = loading && allChannels.isEmpty()
            if (showLoadingSplash) {
                // weight(1f) makes the splash take the column height left below the header, banner
                // and note.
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
                // Takes the remaining height and splits it between the fixed 104dp sidebar and the
                // channel column.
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
                        // One item per category index. The key and content type come from helpers
                        // built over the same categories list, so they follow list reorders.
                        items(
                            categories.size,
                            key = CategoryItemsKey(CategoryKey, categories),
                            contentType = CategoryItemsContentType(CategoryItemsNoKey, categories),
                        ) { index ->
                            CategoryItemContent(categories, favCount, selectedCatState)(this, index)
                        }
                    }

                    // ── LISTA CANALES ─────────────────────────────────────
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        // Bound to listState so the paging effect can watch the last visible index
                        // and the category effect can scroll back to the top.
                        LazyColumn(
                            modifier = Modifier.weight(1f),
                            state = listState,
                            contentPadding = PaddingValues(bottom = 8.dp),
                        ) {
                            // Channel ids are used as keys (with the "ch_" prefix), so they must be
                            // unique.
                            items(
                                visibleChannels.size,
                                key = ChannelItemsKey(ChannelKey, visibleChannels),
                                contentType = ChannelItemsContentType(ChannelItemsNoKey, visibleChannels),
                            ) { index ->
                                ChannelItemContent(
                                    visibleChannels, current, favorites, context,
                                    credentials, selectedChannelState,
                                    usingPlaceholderState,
                                )(this, index)
                            }
                            // Trailing spinner row, present while part of the filtered list is
                            // still hidden. For example, it shows with 200 channels and
                            // visibleCount 80, and disappears once visibleCount reaches 200.
                            if (visibleCount < filteredChannels.size) {
                                // Fixed string keys cannot collide with channel keys, which carry
                                // the "ch_" prefix.
                                item(key = "__load_more__") {
                                    LoadMoreItem()
                                }
                            }
                            // Exclusive with the load-more row. With an empty list, visibleCount <
                            // 0 is false, because visibleCount never drops below
                            // CHANNEL_PAGE_SIZE.
                            if (filteredChannels.isEmpty()) {
                                item(key = "__empty__") {
                                    EmptyItem()
                                }
                            }
                        }
                        // The footer shows revealed/total, for example "80/200" with 200 channels
                        // and visibleCount 80. The counter is omitted when the category is empty.
                        Text(
                            text = "Toque un canal para reproducir · ★ favoritos" +
                                if (filteredChannels.isNotEmpty())
                                    " · ${minOf(visibleCount, filteredChannels.size)}/${filteredChannels.size}"
                                else "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(FlujoDark)
                                .padding(horizontal = 10.dp, vertical = 5.dp)
                                .padding(bottom = contentPadding.calculateBottomPadding()),
                            color = FlujoOnDarkFaint,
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

// Fetches the live TV catalog for the current session (Xtream or Jellyfin), falls back to
// placeholder data when needed, and reports errors to the user.
private fun loadCatalog(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    statusNote: MutableState<String?>,
    loadError: MutableState<String?>,
    credentials: XtreamCredentials,
    context: Context,
    snackbarHostState: SnackbarHostState,
    favorites: SnapshotStateList<String>,
    usingPlaceholder: MutableState<Boolean>,
    categories: MutableState<List<LiveCategory>>,
    allChannels: MutableState<List<LiveChannel>>,
    selectedCat: MutableState<String>,
    selectedChannel: MutableState<LiveChannel?>,
    visibleCount: MutableIntState
) {
    // These three resets run synchronously on the caller before the launch. The previous note
    // vanishes immediately, and the splash appears at once if no channels are loaded yet.
    loading.value = true
    statusNote.value = null
    loadError.value = null
    // The job belongs to the passed scope: the LaunchedEffect scope for credential-driven loads,
    // or the composable scope for refresh.
    scope.launch {
        try {
            // Branches are checked in order: no session or blank server gives placeholders;
            // Jellyfin goes to the Jellyfin API; a non-blank username and password go to the
            // Xtream panel; anything else gives placeholders. A Jellyfin session never reaches the
            // Xtream branch.
            when {
                !credentials.isLoggedIn || credentials.serverUrl.isBlank() -> {
                    // loading is cleared before the placeholders are applied. The splash would end
                    // either way, since the placeholders fill allChannels.
                    loading.value = false
                    applyPlaceholder(
                        favorites,
                        usingPlaceholder,
                        statusNote,
                        loadError,
                        categories,
                        allChannels,
                        selectedCat,
                        selectedChannel,
                        visibleCount,
                        "Sin sesión — mostrando ejemplos"
                    )
                }

                credentials.isJellyfin -> {
                    // A blank token or user id short-circuits to samples with a re-login note, and
                    // no network call is made.
                    if (credentials.accessToken.isBlank() || credentials.userId.isBlank()) {
                        loading.value = false
                        applyPlaceholder(
                            favorites,
                            usingPlaceholder,
                            statusNote,
                            loadError,
                            categories,
                            allChannels,
                            selectedCat,
                            selectedChannel,
                            visibleCount,
                            "Sesión Jellyfin incompleta — vuelva a iniciar sesión"
                        )
                    } else {
                        // Failures arrive as a Result in onFailure rather than as a thrown
                        // exception. Result.fold is inline, so the suspending calls inside its
                        // lambdas (withContext, showSnackbar) run in this coroutine.
                        loadLiveChannelsResult(
                            credentials.serverUrl,
                            credentials.userId,
                            credentials.accessToken
                        ).fold(
                            onSuccess = { jfCatalog ->
                                if (jfCatalog.channels.isEmpty()) {
                                    // A reachable server with zero channels counts as success.
                                    // Samples are shown with a note, but no error is set and no
                                    // snackbar appears.
                                    applyPlaceholder(
                                        favorites,
                                        usingPlaceholder,
                                        statusNote,
                                        loadError,
                                        categories,
                                        allChannels,
                                        selectedCat,
                                        selectedChannel,
                                        visibleCount,
                                        "Sin canales Live TV en Jellyfin — ejemplos locales"
                                    )
                                } else {
                                    // Mapping runs on Dispatchers.Default so a large catalog does
                                    // not block the main thread. Execution then resumes on the
                                    // launching dispatcher for the state writes.
                                    val mapped = withContext(Dispatchers.Default) {
                                        loadJellyfinCatalog(jfCatalog, credentials)
                                    }
                                    // Destructured in the order channels, categories, note, which
                                    // matches the last three parameters of applyLiveCatalog.
                                    val (mappedChannels, apiCats, note) = mapped
                                    // Replaces the catalog and keeps the selected channel only if
                                    // its id is still present.
                                    applyLiveCatalog(
                                        usingPlaceholder,
                                        allChannels,
                                        favorites,
                                        categories,
                                        selectedCat,
                                        selectedChannel,
                                        visibleCount,
                                        statusNote,
                                        loadError,
                                        mappedChannels,
                                        apiCats,
                                        note
                                    )
                                }
                                loading.value = false
                            },
                            onFailure = { t ->
                                val msg = t.message?.takeIf { it.isNotBlank() }
                                    ?: "Sin conexión Jellyfin — ejemplos locales"
                                applyPlaceholder(
                                    favorites,
                                    usingPlaceholder,
                                    statusNote,
                                    loadError,
                                    categories,
                                    allChannels,
                                    selectedCat,
                                    selectedChannel,
                                    visibleCount,
                                    msg
                                )
                                loadError.value = msg
                                loading.value = false
                                snackbarHostState.showSnackbar(msg)
                            }
                        )
                    }
                }

                // Both fields must be non-blank. A session with only one of them falls through to
                // the final placeholder branch.
                credentials.username.isNotBlank() && credentials.password.isNotBlank() -> {
                    // Follows the same flow as Jellyfin. An empty stream list gives samples with a
                    // note. A failure gives samples, the error state and a snackbar.
                    XtreamApiClient.loadLiveCatalog(
                        credentials.serverUrl,
                        credentials.username,
                        credentials.password,
                        credentials.outputExtension,
                        false
                    ).fold(
                        onSuccess = { catalog ->
                    if (catalog.streams.isEmpty()) {
                        // Reached when the panel answered but returned no streams. As in the
                        // Jellyfin branch, no error is set.
                        applyPlaceholder(
                            favorites,
                            usingPlaceholder,
                            statusNote,
                            loadError,
                            categories,
                            allChannels,
                            selectedCat,
                            selectedChannel,
                            visibleCount,
                            "Sin canales en el panel — ejemplos locales"
                        )
                    } else {
                        // Runs the Xtream-to-screen mapping off the main thread, as in the
                        // Jellyfin branch.
                        val mapped = withContext(Dispatchers.Default) {
                            loadXtreamCatalog(catalog, credentials)
                        }
                        // Same order as the Jellyfin result: channels, categories, note.
                        val (mappedChannels, apiCats, note) = mapped
                        // Applies the live result, with the same selection rules as for Jellyfin.
                        applyLiveCatalog(
                            usingPlaceholder,
                            allChannels,
                            favorites,
                            categories,
                            selectedCat,
                            selectedChannel,
                            visibleCount,
                            statusNote,
                            loadError,
                            mappedChannels,
                            apiCats,
                            note
                        )
                    }
                    loading.value = false
                },
                        onFailure = { t ->
                            val msg = t.message?.takeIf { it.isNotBlank() }
                                ?: "Sin conexión — ejemplos locales"
                            applyPlaceholder(
                                favorites,
                                usingPlaceholder,
                                statusNote,
                                loadError,
                                categories,
                                allChannels,
                                selectedCat,
                                selectedChannel,
                                visibleCount,
                                msg
                            )
                            loadError.value = msg
                            loading.value = false
                            snackbarHostState.showSnackbar(msg)
                        }
                    )
                }

                else -> {
                    // Reached by a logged-in session with a server that is neither Jellyfin nor
                    // has both Xtream fields, for example a blank password. It shows the same
                    // no-session note.
                    loading.value = false
                    applyPlaceholder(
                        favorites,
                        usingPlaceholder,
                        statusNote,
                        loadError,
                        categories,
                        allChannels,
                        selectedCat,
                        selectedChannel,
                        visibleCount,
                        "Sin sesión — mostrando ejemplos"
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing lets a restarted effect, or a screen leaving composition, end the job
            // quietly. Without it, the Throwable catch below would treat cancellation as an error
            // and apply placeholders.
            throw e
        } catch (t: Throwable) {
            // Catches anything thrown outside the Result folds, for example during mapping or
            // while applying state.
            loading.value = false
            // Example: a throwable with message "timeout" gives "Error al cargar canales:
            // timeout". A null message gives "desconocido".
            val msg = "Error al cargar canales: ${t.message ?: "desconocido"}"
            applyPlaceholder(
                favorites,
                usingPlaceholder,
                statusNote,
                loadError,
                categories,
                allChannels,
                selectedCat,
                selectedChannel,
                visibleCount,
                msg
            )
            // Must come after applyPlaceholder, which resets loadError to null. In the other
            // order, the error would be wiped.
            loadError.value = msg
            // This path reports the error twice, as a long Toast and as a snackbar. showSnackbar
            // suspends until the snackbar is dismissed, so the job stays alive until then.
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            snackbarHostState.showSnackbar(msg)
        }
    }
}

// Small state read/write helpers, the channel opening logic, and the routines that apply
// placeholder or live catalog data.

private fun readCategories(delegate: MutableState<List<LiveCategory>>): List<LiveCategory> =
    delegate.value

private fun writeCategories(
    delegate: MutableState<List<LiveCategory>>,
    value: List<LiveCategory>,
) {
    delegate.value = value
}

private fun readAllChannels(delegate: MutableState<List<LiveChannel>>): List<LiveChannel> =
    delegate.value

private fun writeAllChannels(
    delegate: MutableState<List<LiveChannel>>,
    value: List<LiveChannel>,
) {
    delegate.value = value
}

/**
 * Reads the holder's current value directly, with no snapshot copy.
 */
internal fun readSelectedCat(delegate: MutableState<String>): String =
    delegate.value

internal fun writeSelectedCat(
    delegate: MutableState<String>,
    value: String,
) {
    delegate.value = value
}

private fun readSelectedChannel(delegate: MutableState<LiveChannel?>): LiveChannel? =
    delegate.value

private fun writeSelectedChannel(
    delegate: MutableState<LiveChannel?>,
    value: LiveChannel?,
) {
    delegate.value = value
}

private fun readLoading(delegate: MutableState<Boolean>): Boolean =
    delegate.value

private fun writeLoading(
    delegate: MutableState<Boolean>,
    value: Boolean,
) {
    delegate.value = value
}

private fun readUsingPlaceholder(delegate: MutableState<Boolean>): Boolean =
    delegate.value

private fun writeUsingPlaceholder(
    delegate: MutableState<Boolean>,
    value: Boolean,
) {
    delegate.value = value
}

private fun readStatusNote(delegate: MutableState<String?>): String? =
    delegate.value

private fun writeStatusNote(
    delegate: MutableState<String?>,
    value: String?,
) {
    delegate.value = value
}

private fun readLoadError(delegate: MutableState<String?>): String? =
    delegate.value

private fun writeLoadError(
    delegate: MutableState<String?>,
    value: String?,
) {
    delegate.value = value
}

/**
 * Uses intValue, so the count stays an unboxed Int.
 */
internal fun readVisibleCount(delegate: MutableIntState): Int =
    delegate.intValue

internal fun writeVisibleCount(
    delegate: MutableIntState,
    value: Int,
) {
    delegate.intValue = value
}

/**
 * Marks ch as selected before any check, so even a channel that cannot play is highlighted and
 * named in the banner.
 */
internal fun openChannel(
    context: Context,
    credentials: XtreamCredentials,
    selectedChannel: MutableState<LiveChannel?>,
    usingPlaceholder: MutableState<Boolean>,
    ch: LiveChannel,
) {
    selectedChannel.value = ch
    // With sample data, selection is all that happens: a short Toast asks the user to log in, and
    // no player starts.
    if (usingPlaceholder.value) {
        Toast.makeText(
            context,
            "Canal de ejemplo — inicie sesión para reproducir",
            Toast.LENGTH_SHORT,
        ).show()
        return
    }
    // May be null for channels without an Xtream stream id. In that case the built-URL branch is
    // skipped.
    val id = ch.streamId
    // Precedence: a Jellyfin session uses streamUrl; any source other than XTREAM uses streamUrl;
    // if credentials.isXtream holds and there is a stream id and a full login, an m3u8 URL is
    // built; otherwise any streamUrl; otherwise null. An Xtream channel with a stream id thus gets
    // the built URL even if it also has a streamUrl.
    val url =
        when {
            !ch.streamUrl.isNullOrBlank() && credentials.isJellyfin -> ch.streamUrl
            !ch.streamUrl.isNullOrBlank() && credentials.sourceType != MediaSourceType.XTREAM -> ch.streamUrl
            id != null &&
                credentials.isXtream &&
                !credentials.serverUrl.isNullOrBlank() &&
                !credentials.username.isNullOrBlank() &&
                !credentials.password.isNullOrBlank() ->
                XtreamApiClient.liveStreamUrl(
                    credentials.serverUrl,
                    credentials.username,
                    credentials.password,
                    id,
                    "m3u8",
                )
            // Fallback for channels where a URL cannot be built, for example an Xtream channel
            // without a streamId that still has a streamUrl.
            !ch.streamUrl.isNullOrBlank() -> ch.streamUrl
            else -> null
        }
    // No usable URL: the user gets a Toast, and the selection made above remains.
    if (url.isNullOrBlank()) {
        Toast.makeText(context, "No hay URL de reproducción para este canal", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        // The extra keys must match what PlayLiveActivity reads. A missing logo is sent as an
        // empty string rather than null.
        context.startActivity(
            Intent(context, PlayLiveActivity::class.java).apply {
                putExtra("stream_url", url)
                putExtra("channel_name", ch.name)
                putExtra("logo_url", ch.logoUrl ?: "")
                // If a PlayLiveActivity is already in the task, the activities above it are
                // cleared instead of another copy being stacked.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            },
        )
    } catch (t: Throwable) {
        // Start failures, such as an unresolved activity, become a long Toast with the message, or
        // the exception class name when there is no message.
        Toast.makeText(
            context,
            "No se pudo abrir el reproductor: ${t.message ?: t.javaClass.simpleName}",
            Toast.LENGTH_LONG,
        ).show()
    }
}

/**
 * Switches every holder to PlaceholderCatalog content and shows note. Callers that have an error
 * set loadError afterwards, because this routine clears it.
 */
private fun applyPlaceholder(
    favorites: SnapshotStateList<String>,
    usingPlaceholder: MutableState<Boolean>,
    statusNote: MutableState<String?>,
    loadError: MutableState<String?>,
    categories: MutableState<List<LiveCategory>>,
    allChannels: MutableState<List<LiveChannel>>,
    selectedCat: MutableState<String>,
    selectedChannel: MutableState<LiveChannel?>,
    visibleCount: MutableIntState,
    note: String,
) {
    usingPlaceholder.value = true
    statusNote.value = note
    loadError.value = null
    // Counted from favorites as they stand before the default ids below are added.
    val favCount = PlaceholderCatalog.liveChannels.count { it.id in favorites }
    // Sample categories with id "0" or the Favoritos id are dropped, so exactly one Favoritos row
    // heads the list.
    categories.value =
        listOf(LiveCategory(FAV_CATEGORY_ID, "Favoritos", favCount)) +
            PlaceholderCatalog.liveCategories.filter { it.id != "0" && it.id != FAV_CATEGORY_ID }
    allChannels.value = PlaceholderCatalog.liveChannels
    // Four sample ids are seeded only when there are no favorites, so the user's picks survive
    // repeated placeholder loads.
    if (favorites.isEmpty()) {
        favorites.clear()
        favorites.addAll(listOf("c0", "c3", "c7", "c12"))
    }
    // Selects the first real category (index 1, right after Favoritos). If the samples have none,
    // Favoritos is selected.
    selectedCat.value = categories.value.getOrNull(1)?.id ?: FAV_CATEGORY_ID
    // Cleared because the sample list replaces whatever channel was chosen.
    selectedChannel.value = null
    visibleCount.intValue = CHANNEL_PAGE_SIZE
}

private fun applyLiveCatalog(
    usingPlaceholder: MutableState<Boolean>,
    allChannels: MutableState<List<LiveChannel>>,
    favorites: SnapshotStateList<String>,
    categories: MutableState<List<LiveCategory>>,
    selectedCat: MutableState<String>,
    selectedChannel: MutableState<LiveChannel?>,
    visibleCount: MutableIntState,
    statusNote: MutableState<String?>,
    loadError: MutableState<String?>,
    mapped: List<LiveChannel>,
    apiCats: List<LiveCategory>,
    note: String,
) {
    // Cleared first, so openChannel plays real channels from here on.
    usingPlaceholder.value = false
    allChannels.value = mapped
    // Counts only favorites present in the new catalog. Ids of channels that have disappeared stay
    // in the list but are not counted.
    val favCount = mapped.count { it.id in favorites }
    categories.value =
        listOf(LiveCategory(FAV_CATEGORY_ID, "Favoritos", favCount)) + apiCats
    // Favorites, "all" or a category that no longer exists fall back to the first API category.
    if (selectedCat.value == FAV_CATEGORY_ID ||
        selectedCat.value == "0" ||
        categories.value.none { it.id == selectedCat.value }
    ) {
        // With no API categories at all, the selection falls back to Favoritos.
        selectedCat.value = apiCats.firstOrNull()?.id ?: FAV_CATEGORY_ID
    }
    // Keeps the selection only if a channel with the same id exists in the new list. The new
    // instance is used, so fields such as nowProgram are refreshed. Otherwise the selection
    // becomes null.
    selectedChannel.value =
        selectedChannel.value?.id?.let { id -> mapped.firstOrNull { it.id == id } }
    visibleCount.intValue = CHANNEL_PAGE_SIZE
    // The note comes from the mapping step. loadError is cleared last, so a successful reload
    // removes the red color.
    statusNote.value = note
    loadError.value = null
}

// Header bar of the live screen: title, red live badge and the action icons.
@Composable
private fun LiveHeader(onRefresh: () -> Unit) {
    // Only the refresh icon is wired to an action. The other three icons use HeaderIcon's default
    // onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(FlujoDark)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "EN VIVO",
            color = FlujoOnDark,
            fontSize = 18.sp,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.width(8.dp))
        Box(
            Modifier
                .clip(RoundedCornerShape(3.dp))
                .background(FlujoLiveRed)
                .padding(horizontal = 5.dp, vertical = 1.dp)
        ) {
            Text("\u25cf LIVE", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        // The weighted spacer absorbs the free width, which pushes the icons to the right edge.
        Spacer(Modifier.weight(1f))
        HeaderIcon(Icons.Filled.Refresh, "Actualizar", onClick = onRefresh)
        HeaderIcon(Icons.Filled.Search, "Buscar")
        HeaderIcon(Icons.Filled.Star, "Favorito", FlujoGold)
        HeaderIcon(Icons.AutoMirrored.Filled.EventNote, "EPG")
    }
}

// Banner that describes the currently selected live channel, or asks the user to pick one.
@Composable
private fun LiveSelectionBanner(
    channel: LiveChannel?,
    usingPlaceholder: Boolean
) {
    // The fixed 72dp height keeps the list below from shifting when the banner switches between
    // the hint and a two-line selection.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(Color.Black)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        if (channel == null) {
      Text("Toque un canal para reproducir", color = FlujoOnDarkMuted, fontSize = 13.sp)
        } else {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    channel.name,
                    color = FlujoOnDark,
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The placeholder hint takes priority over the program title. A real channel with
                // a blank nowProgram shows "En vivo".
                val sub = when {
                    usingPlaceholder -> "Seleccionado · inicie sesión para reproducir"
                    channel.nowProgram.isNotBlank() -> channel.nowProgram
                    else -> "En vivo"
                }
                Text(
                    sub,
                    color = FlujoOnDarkMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * One sidebar row. Selection is shown three ways: an orange gradient, a 3dp orange bar, and bold
 * orange text.
 */
@Composable
internal fun CategoryRow(
    name: String,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The unselected state still uses a Brush (transparent to transparent), so background() takes
    // the same argument type in both cases.
    val bg = if (selected)
        Brush.horizontalGradient(listOf(FlujoOrange.copy(alpha = 0.22f), Color.Transparent))
    else
        Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(bg)
            .flatClick(onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection indicator bar
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(22.dp)
                .background(
                    color = if (selected) FlujoOrange else Color.Transparent
                )
        )
        Column(
            modifier = Modifier.padding(start = 9.dp, end = 6.dp)
        ) {
            Text(
                name,
                fontSize = 13.sp,
                color = if (selected) FlujoOrange else FlujoOnDarkMuted,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Shows count exactly as the caller passes it.
            Text(
                "$count canales",
                fontSize = 9.sp,
                color = FlujoOnDarkFaint
            )
        }
    }
}

// ─────────────── Subcomposables ───────────────

@Composable
private fun HeaderIcon(
    icon: ImageVector,
    desc: String,
    tint: Color = FlujoOnDark,
    onClick: () -> Unit = HeaderIconNoOp
) {
    // Padding comes before size and flatClick, so the 14dp start gap lies outside the 22dp
    // clickable area.
    Icon(
        icon,
        contentDescription = desc,
        tint = tint,
        modifier = Modifier
            .padding(start = 14.dp)
            .size(22.dp)
            .flatClick(onClick)
    )
}

// Trailing row while more channels of the category remain hidden; scrolling reveals them.
@Composable
private fun LoadMoreItem() {
    // Only a visual cue. This row does not load anything itself.
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = FlujoOrange, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
    }
}

// Row shown when the selected category (or Favoritos) has no channels.
@Composable
private fun EmptyItem() {
    // Also shown for Favoritos when no favorited channel exists in the current catalog.
    Text(
        "Sin canales en esta categoría",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 24.dp),
        color = FlujoOnDarkMuted,
        fontSize = 13.sp,
    )
}

// Fila de un canal en la lista en vivo.
@Composable
internal fun ChannelRow(
    ch: LiveChannel,
    playing: Boolean,
    fav: Boolean,
    onClick: () -> Unit,
    onFav: () -> Unit
) {
    // Iniciales (dos primeros caracteres del nombre) si no hay logo.
    val initial = remember(ch.name) {
        // Example: "  bbc one" trims to "bbc one" and gives "BB". A blank name gives "?".
        ch.name.trim().take(2).ifBlank { "?" }.uppercase()
    }
    // flatClick comes before padding, so the whole padded row responds to taps, not just its
    // content.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (playing) FlujoPanel2 else Color.Transparent)
            .flatClick(onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The fixed 36dp number column keeps logos and names aligned across rows.
        Text(
            ch.number.toString(),
            modifier = Modifier.width(36.dp),
            color = if (playing) FlujoOrange else FlujoOnDarkFaint,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        // Logo 46×32 con radio 4.
        Box(
            Modifier
                .size(46.dp, 32.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(placeholderBrush(ch.id, broadcast = false)),
            contentAlignment = Alignment.Center
        ) {
            // Only http or https URLs load. A blank, relative or other-scheme logo falls back to
            // the initials.
            val logo = ch.logoUrl?.trim().orEmpty()
            if (logo.startsWith("http://") || logo.startsWith("https://")) {
                // Read inside the branch, so rows showing initials do not read the context.
                val ctx = LocalContext.current
                AsyncImage(
                    model = ImageRequest.Builder(ctx).data(logo).crossfade(true).build(),
                    contentDescription = ch.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.35f))
                        .padding(2.dp),
                    // Fit: se ve el logotipo entero, sin recortes.
                    contentScale = ContentScale.Fit
                )
            } else {
                Text(
                    initial,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
        // Takes the width between the logo and the favorite star, so long names ellipsize instead
        // of pushing the star off screen.
        Column(
            Modifier
                .weight(1f)
                .padding(horizontal = 9.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                ch.name,
                color = if (playing) FlujoOrange else FlujoOnDark,
                fontSize = 13.sp,
                fontWeight = if (playing) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank program shows "En vivo", matching the banner's fallback.
            Text(
                ch.nowProgram.ifBlank { "En vivo" },
                color = FlujoOnDarkFaint,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Barra de progreso
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(FlujoDivider)
            ) {
                // The fraction is clamped to at least a 5% sliver. Progress 0 shows 5%, 0.5 shows
                // half, and 1.4 is capped at the full width.
                Box(
                    Modifier
                        .fillMaxWidth(ch.progress.coerceIn(0.05f, 1f))
                        .fillMaxHeight()
                        .background(if (playing) FlujoOrange else FlujoOnDarkFaint)
                )
            }
        }
        // Favorito: icono de 20dp que alterna el favorito al pulsarlo.
        Icon(
            imageVector = if (fav) Icons.Filled.Star else Icons.Filled.StarBorder,
            contentDescription = "Favorito",
            modifier = Modifier
                .size(20.dp)
                .flatClick(onClick = onFav),
            tint = if (fav) FlujoGold else FlujoOnDarkFaint
        )
    }
}
