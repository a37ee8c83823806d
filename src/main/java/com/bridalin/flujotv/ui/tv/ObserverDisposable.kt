/*
 * Cleanup result for a Compose disposable effect: dispose removes the observer from the owner's
 * lifecycle, so it stops getting events.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() { owner.lifecycle.removeObserver(observer) }
}
