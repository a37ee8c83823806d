package com.bridalin.flujotv.ui.tv

import android.content.Context
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.catalog.CatalogRepository
import kotlinx.coroutines.flow.first

internal suspend fun connectServer(ctx: Context, sessionStore: SessionStore) {
    // Suspends until the credentials flow emits, then uses only that first value.
    val creds = sessionStore.credentials.first()
    CatalogRepository.ensureLoaded(ctx, creds, true)
}
