package com.bridalin.flujotv.data.catalog

import android.content.Context

import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatalogRepository._progress
import com.bridalin.flujotv.data.catalog.CatalogRepository.loadJellyfin
import com.bridalin.flujotv.data.catalog.CatalogRepository.loadXtream

import java.util.concurrent.CancellationException

/**
 * Como `ensureLoaded` pero devuelve si terminó bien. Si falla, deja el
 * error en el progreso y devuelve false.
 */
internal suspend fun ensureLoadedOk(context: Context, credentials: XtreamCredentials, force: Boolean): Boolean {
    val result = runCatching {
        if (credentials.isJellyfin) loadJellyfin(credentials)
        else loadXtream(context, credentials, force)
    }
    // La cancelación no cuenta como fallo: se propaga tal cual.
    result.onFailure { e ->
        if (e is CancellationException) throw e
        // Copying keeps the other progress fields. An exception with no message is reported by its
        // class name.
        _progress.value = _progress.value.copy(
            active = false, status = "Error",
            error = e.message ?: e.javaClass.simpleName
        )
    }
    // Success passes the loader's own Boolean through. Any non-cancellation failure yields false.
    return result.getOrDefault(false)
}
