/*
 * Ranks Media3 codec entries so that hardware-accelerated ones come ahead of the rest.
 */
package com.bridalin.flujotv

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import kotlin.comparisons.compareValues

/** Orden estable: codecs con aceleración por hardware primero. */
internal class HardwareAcceleratedComparator<T : MediaCodecInfo> : Comparator<T> {
    /**
     * Equal flags give 0, so a stable sort keeps their order.
     */
    override fun compare(a: T, b: T) =
        compareValues(
            if (a.hardwareAccelerated) 0 else 1,
            if (b.hardwareAccelerated) 0 else 1,
        )
}
