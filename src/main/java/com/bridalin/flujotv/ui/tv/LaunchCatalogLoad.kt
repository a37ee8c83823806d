/*
 * A no-argument callback that starts a catalog load with the given context and credentials,
 * passing true to ensureLoaded.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatalogRepository
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LaunchCatalogLoad(
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val credentials: XtreamCredentials,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // The load runs in a coroutine launched in the caller's scope, so invoke returns at once.
        scope.launch {
            CatalogRepository.ensureLoaded(ctx, credentials, true)
        }
    }
}
