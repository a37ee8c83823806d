package com.bridalin.flujotv.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bridalin.flujotv.data.LiveCategory
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    // Set the spinner and clear the old note and error before launching, so the screen never shows
    // a previous load's message next to a new attempt.
    loading.value = true
    statusNote.value = null
    loadError.value = null
    // The whole load runs in this coroutine. The catch below handles anything thrown outside the
    // Result folds, such as failures while mapping or applying a catalog, and still falls back to
    // placeholder data.
    scope.launch {
        try {
            when {
                // With no login or no server URL, nothing is requested and example data is shown
                // at once.
                !credentials.isLoggedIn || credentials.serverUrl.isBlank() -> {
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

                // Jellyfin is checked before the username/password test, so a Jellyfin session
                // never takes the Xtream path even if those fields are filled.
                credentials.isJellyfin -> {
                    // A Jellyfin request needs both the access token and the user id. If either is
                    // blank the session is treated as incomplete and the user is asked to sign in
                    // again.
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
                        // Network failures come back as a failed Result and are handled in
                        // onFailure. They do not reach the outer catch, so only that branch sets
                        // loadError and shows the server's message.
                        JellyfinApiClient.loadLiveChannels(
                            credentials.serverUrl,
                            credentials.userId,
                            credentials.accessToken
                        ).fold(
                            onSuccess = { jfCatalog ->
                                if (jfCatalog.channels.isEmpty()) {
                                    // An empty but successful answer is not an error. Examples are
                                    // shown with a note, and no snackbar appears.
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
                                    // Mapping a large catalog runs on the Default dispatcher to
                                    // keep it off the caller's thread. The state writes that
                                    // follow run back on the scope's dispatcher.
                                    val mapped = withContext(Dispatchers.Default) {
                                        mapJellyfinCatalog(jfCatalog, credentials)
                                    }
                                    // The mapping result unpacks into channels, categories and a
                                    // status note, in that order.
                                    val (mappedChannels, apiCats, note) = mapped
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

                // Xtream needs both username and password. A logged-in, non-Jellyfin session
                // missing either one falls to the else branch.
                credentials.username.isNotBlank() && credentials.password.isNotBlank() -> {
                    XtreamApiClient.loadLiveCatalog(
                        credentials.serverUrl,
                        credentials.username,
                        credentials.password,
                        credentials.outputExtension,
                        false
                    ).fold(
                        onSuccess = { catalog ->
                    if (catalog.streams.isEmpty()) {
                        // An empty stream list from the panel is shown the same way as an empty
                        // Jellyfin catalog: examples and a note, with no error set.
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
                        val mapped = withContext(Dispatchers.Default) {
                            mapXtreamCatalog(catalog, credentials)
                        }
                        val (mappedChannels, apiCats, note) = mapped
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
                    // A logged-in session without usable Xtream credentials gets the same message
                    // as having no session at all.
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
        } catch (t: Throwable) {
            loading.value = false
            val msg = "Error al cargar canales: ${t.message ?: "desconocido"}"
            loadError.value = msg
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
            // showSnackbar suspends until the snackbar is dismissed, so the Toast is shown first
            // and appears immediately. The loading flag and error are already set by this point,
            // so the UI does not wait on the snackbar.
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            snackbarHostState.showSnackbar(msg)
        }
    }
}
