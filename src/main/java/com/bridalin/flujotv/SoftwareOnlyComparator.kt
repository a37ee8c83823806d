/*
 * Ranks Media3 codec entries so that software-only codecs come ahead of the others.
 */
package com.bridalin.flujotv

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import kotlin.comparisons.compareValues

/** Orden estable: codecs software primero. */
internal class SoftwareOnlyComparator<T : MediaCodecInfo> : Comparator<T> {
    /**
     * If b is software-only and a is not, this yields compareValues(1, 0) > 0, so b sorts first.
     */
    override fun compare(a: T, b: T) =
        compareValues(
            if (a.softwareOnly) 0 else 1,
            if (b.softwareOnly) 0 else 1,
        )
}
