package com.bridalin.flujotv.ui.components

import java.util.Locale

internal object PosterArtworkInitial : (String) -> CharSequence {
    /**
     * first() throws on an empty string; Locale.ROOT keeps uppercasing independent of device
     * locale.
     */
    override fun invoke(it: String) = it.first().toString().uppercase(Locale.ROOT)
}
