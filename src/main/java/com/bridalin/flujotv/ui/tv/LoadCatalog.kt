package com.bridalin.flujotv.ui.tv

import android.content.Context
import android.widget.Toast
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.catalog.CatalogRepository
import kotlinx.coroutines.flow.first

internal suspend fun connectServer(ctx: Context, sessionStore: SessionStore) {
    // Suspends until the credentials flow emits, then uses only that first value.
    val creds = sessionStore.credentials.first()
    CatalogRepository.ensureLoaded(ctx, creds, true)
}

/** After a server is picked from settings (TV shell or phone Me): tells the user and drops the old server's catalog. */
internal fun serverPicked(ctx: Context, label: String?) {
    Toast.makeText(ctx, "Conectado a «$label»", Toast.LENGTH_SHORT).show()
    CatalogRepository.clear()
}
