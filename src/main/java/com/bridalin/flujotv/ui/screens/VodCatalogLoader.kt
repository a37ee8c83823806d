/*
 * Fetches the panel catalog and writes its VOD streams into a movie-list state and a status-note
 * state. Each stream becomes a movie item whose stream URL is built from the same credentials.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.VodItem
import com.bridalin.flujotv.data.VodKind
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.xtream.XtreamApiClient

internal suspend fun loadVodCatalog(
    credentials: XtreamCredentials,
    apiMovies: MutableState<List<VodItem>?>,
    vodNote: MutableState<String?>,
) {
    XtreamApiClient.loadLiveCatalog(
        serverUrl = credentials.serverUrl,
        username = credentials.username,
        password = credentials.password,
        preferredExtension = credentials.outputExtension,
    ).onSuccess { catalog ->
        if (catalog.vodStreams.isEmpty()) {
            apiMovies.value = emptyList()
            vodNote.value = "Este panel no tiene películas VOD · mostrando ejemplos"
        } else {
            // A missing or blank extension falls back to mp4, so null gives tag MP4 and passes mp4
            // to the URL builder. A blank rating shows as a dash.
            apiMovies.value = catalog.vodStreams.map { v ->
                val ext = v.containerExtension?.ifBlank { null } ?: "mp4"
                VodItem(
                    id = "vod_${v.streamId}",
                    title = v.name,
                    kind = VodKind.MOVIE,
                    score = v.rating?.ifBlank { null } ?: "—",
                    tag = ext.uppercase(),
                    country = "Todos",
                    genre = "Todos",
                    streamUrl = XtreamApiClient.vodStreamUrl(
                        credentials.serverUrl,
                        credentials.username,
                        credentials.password,
                        v.streamId,
                        ext,
                    ),
                    posterUrl = v.streamIcon,
                )
            }
            vodNote.value = "${catalog.vodStreams.size} películas del panel"
        }
    }.onFailure {
        // Null marks a failed fetch, which the note reports as falling back to local examples.
        apiMovies.value = null
        vodNote.value = "Sin conexión VOD · ejemplos locales"
    }
}
