package com.bridalin.flujotv.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bridalin.flujotv.PlayLiveActivity
import com.bridalin.flujotv.data.LiveCategory
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.MediaSourceType
import com.bridalin.flujotv.data.PlaceholderCatalog
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.xtream.XtreamApiClient

// This file holds part of the live TV screen: small state read/write helpers,
// the channel opening logic, and the routines that apply placeholder or live catalog data.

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

private fun readSelectedCat(delegate: MutableState<String>): String =
    delegate.value

private fun writeSelectedCat(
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

private fun readVisibleCount(delegate: MutableIntState): Int =
    delegate.intValue

private fun writeVisibleCount(
    delegate: MutableIntState,
    value: Int,
) {
    delegate.intValue = value
}

private fun openChannel(
    context: Context,
    credentials: XtreamCredentials,
    selectedChannel: MutableState<LiveChannel?>,
    usingPlaceholder: MutableState<Boolean>,
    ch: LiveChannel,
) {
    // The tapped channel is selected before any check, so it stays highlighted even when playback
    // is refused below.
    selectedChannel.value = ch
    // Placeholder channels never launch the player.
    if (usingPlaceholder.value) {
        Toast.makeText(
            context,
            "Canal de ejemplo — inicie sesión para reproducir",
            Toast.LENGTH_SHORT,
        ).show()
        return
    }
    val id = ch.streamId
    val u =
        when {
            // Jellyfin and other non-Xtream sources play their own streamUrl; an Xtream channel
            // uses it only when no playback URL can be built from the stream id and credentials.
            !ch.streamUrl.isNullOrBlank() && credentials.isJellyfin() -> ch.streamUrl
            !ch.streamUrl.isNullOrBlank() && credentials.sourceType != MediaSourceType.XTREAM -> ch.streamUrl
            // Builds an m3u8 playback URL only when the stream id and all three Xtream credential
            // fields are present.
            id != null &&
                credentials.isXtream() &&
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
            !ch.streamUrl.isNullOrBlank() -> ch.streamUrl
            else -> null
        }
    if (u.isNullOrBlank()) {
        Toast.makeText(context, "No hay URL de reproducción para este canal", Toast.LENGTH_SHORT).show()
        return
    }
    // Any failure to start the player is shown as a long toast instead of propagating out of the
    // click handler.
    try {
        context.startActivity(
            Intent(context, PlayLiveActivity::class.java).apply {
                putExtra("stream_url", u)
                putExtra("channel_name", ch.name)
                // A missing logo is passed as an empty string, so the extra is always a String.
                putExtra("logo_url", ch.logoUrl ?: "")
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            },
        )
    } catch (t: Throwable) {
        Toast.makeText(
            context,
            "No se pudo abrir el reproductor: ${t.message ?: t.javaClass.simpleName}",
            Toast.LENGTH_LONG,
        ).show()
    }
}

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
    // Counts only favorites present before the default ids are seeded below.
    val favCount = PlaceholderCatalog.liveChannels.count { it.id in favorites }
    categories.value =
        listOf(LiveCategory("__fav__", "Favoritos", favCount)) +
            PlaceholderCatalog.liveCategories.filter { it.id != "0" && it.id != "__fav__" }
    allChannels.value = PlaceholderCatalog.liveChannels
    // Seeds demo favorites only when the list is empty, leaving existing favorites untouched.
    if (favorites.isEmpty()) {
        favorites.clear()
        favorites.addAll(listOf("c0", "c3", "c7", "c12"))
    }
    // Index 1 is the first catalog category after Favoritos; with none, Favoritos is selected.
    selectedCat.value = categories.value.getOrNull(1)?.id ?: "__fav__"
    selectedChannel.value = null
    // Resets the visible window to 80 channels whenever the list is replaced.
    visibleCount.intValue = 80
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
    usingPlaceholder.value = false
    allChannels.value = mapped
    // Favorites are matched against the new channel list by id.
    val favCount = mapped.count { it.id in favorites }
    categories.value =
        listOf(LiveCategory("__fav__", "Favoritos", favCount)) + apiCats
    // Favorites, "all" or a category that no longer exists fall back to the first API category.
    if (selectedCat.value == "__fav__" ||
        selectedCat.value == "0" ||
        categories.value.none { it.id == selectedCat.value }
    ) {
        selectedCat.value = apiCats.firstOrNull()?.id ?: "__fav__"
    }
    // Keeps the selection only if a channel with the same id exists in the new list, pointing at
    // the new object; otherwise it is cleared.
    selectedChannel.value =
        selectedChannel.value?.id?.let { id -> mapped.firstOrNull { it.id == id } }
    visibleCount.intValue = 80
    statusNote.value = note
    loadError.value = null
}
