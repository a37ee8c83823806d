package com.bridalin.flujotv.ui.tv

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.LocalPrefs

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
 * longValue reads the primitive Long directly, so polling kbps does not box a value on each read.
 */
private fun getKbps(kbps: MutableLongState): Long = kbps.longValue
private fun setKbps(kbps: MutableLongState, value: Long) { kbps.longValue = value }

// Toggles the channel's favourite status and confirms the change with a toast.
private fun toggleFav(ctx: Context, ch: CatLive) {
    // True means the key is now a favourite. Favourites are stored under liveKey(ch.id) rather
    // than the bare id, so any lookup must build the key the same way.
    val added = LocalPrefs.toggleFavorite(ctx, LocalPrefs.liveKey(ch.id))
    // The text follows the state after the toggle, not before it.
    Toast.makeText(ctx, if (added) "Añadido a favoritos" else "Eliminado de favoritos", Toast.LENGTH_SHORT).show()
}
